/*
 * Turns a JSON dealer-info response into database rows and background image downloads.
 * parseDealerInfo takes the app context from DealershipApplication and accepts the response only
 * when resultCode is "0". For each getinfo entry that has an Id, it clears four tables and then
 * writes basic info, hours, additional info and staff through DealerDatabaseHelper, in that order.
 * Parsed values pass through instance fields that the whole sequence shares, and phone numbers go
 * through nullIfZero first. For each staff member with an image URL it removes any old file and
 * starts an ImageDownloadTask, whose onPostExecute saves the decoded bitmap as a PNG in the team
 * directory.
 */
package app.dealer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.DealerDatabaseHelper;

/*
this class parses the dealership information received from 
the service, stores it in the database and downloads 
the staff images
*/

@SuppressLint("InlinedApi")
public class DealerInfoLoader 
{	
	/**
	 * Set from each entry's Id and reused as the key or owner id for the basic-info, hours and
	 * additional-info writes of that same entry.
	 */
	private String dealerId;
	private String dealerName = "";
	private String physicalAddress = "";
	private String website = "";
	private String privacyUrl = "";
	private String serviceNumber = "";
	private String salesNumber = "";
	private String partsNumber = "";
	private String serviceEmail = "";
	private String salesEmail = "";
	private String partsEmail = "";
	private String quoteEmail = "";
	private String serviceRequestEmail = "";
	private String feedbackEmail = "";
	private String roadsideNumber = "";
	private String roadsideDescription = "";
	private String contactFirstName = "";
	private String contactLastName = "";
	private String contactPhone = "";
	private String contactEmail = "";
	/**
	 * Never assigned in this class, so insertBasicInfo and updateBasicInfo receive the empty
	 * string here.
	 */
	private String appVersion = "";
	private String dealerDescription = "";
	private String tagline = "";
	/**
	 * These hours fields hold the current element of the hoursofoperation array and are
	 * overwritten on each pass; hoursType is also the lookup key for that table.
	 */
	private String hoursType;
	private String mondayHours;
	private String tuesdayHours;
	private String wednesdayHours;
	private String thursdayHours;
	private String fridayHours;
	private String saturdayHours;
	private String sundayHours;
	private String callCenterPhone;
	private String callCenterEmail, facebookUrl, twitterUrl;
	/**
	 * Per-member values, overwritten on each pass of the staff loop; staffImage is normalized
	 * before the download starts, and that normalized value is what gets stored.
	 */
	private String staffId, staffName, staffType, staffPosition, staffEmail, staffPhone, staffImage;
	/**
	 * Set at the start of parseDealerInfo, before any ImageDownloadTask starts, and read later by
	 * saveBitmap to build the directory name.
	 */
	private Context context;
	
	/* if number is empty or '0' then this method replaces it with 
	   'null' which is the N/A text
	*/
	private String nullIfZero(String value)
	{
		// Null, empty and "0" all become the literal text "null", for example "0" -> "null"; the
		// test is exact, so "00" or " 0" pass through unchanged.
		String string = value;
		if(string == null || TextUtils.isEmpty(string))
			string = "null";
		else if(string.equalsIgnoreCase("0"))
			string = "null";
		return string;
	}
	
	// checks that the given file resolves to a location inside the given directory
	private static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		// The trailing separator stops a sibling folder whose name has the same prefix, such as
		// .dealerteam2, from matching .dealerteam; canonical paths resolve .. parts before the
		// comparison.
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Any exception, including a missing key, goes to the single catch at the bottom, which ends
	 * processing of the current entry and all later ones; calls already made are not undone.
	 */
	public void parseDealerInfo(String result) 
	{
		try
		{
			context = DealershipApplication.appContext;
			if(context != null && result != null && !TextUtils.isEmpty(result))
			{
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.has("resultCode")
						&&  jsonObj.getString("resultCode").equalsIgnoreCase("0")
						&& jsonObj.has("getinfo"))
				{
					//get the array with the key getinfo
					JSONArray getinfoArray = null;
					getinfoArray = jsonObj.getJSONArray("getinfo");
					if(getinfoArray != null && getinfoArray.length() > 0)
					{
						// Each entry that has an Id repeats the table clearing before its own
						// writes.
						for(int i = 0; i < getinfoArray.length(); i++)
						{
							JSONObject jobj = getinfoArray.getJSONObject(i);
							// check if this jobj has dealer id available
							if(jobj.has("Id")){
								// delete existing records of dealer info
								DealerDatabaseHelper.deleteFromTable("basicinfo");
								DealerDatabaseHelper.deleteFromTable("hoursofoperation");
								DealerDatabaseHelper.deleteFromTable("additionalinfo");
								DealerDatabaseHelper.deleteFromTable("staff");
								
								dealerId = jobj.getString("Id").toString();
								dealerName = jobj.getString("dealername").toString();
								// The dealer name is pushed to DealershipApplication at once,
								// before the database write for this entry.
								DealershipApplication.setDealerName(dealerName);
								physicalAddress = jobj.getString("physicaladdress").toString();
								website = jobj.getString("website").toString();
								privacyUrl = jobj.getString("privacyurl").toString();
								tagline = jobj.getString("tagline").toString();
								dealerDescription = jobj.getString("dealerdesc").toString();
								serviceNumber = jobj.getString("m_service_num").toString();
								// Only phone numbers go through nullIfZero; emails, URLs and text
								// fields are stored exactly as received.
								serviceNumber = nullIfZero(serviceNumber);
								salesNumber = jobj.getString("m_sales_num").toString();
								salesNumber = nullIfZero(salesNumber);
								partsNumber = jobj.getString("m_parts_num").toString();
								partsNumber = nullIfZero(partsNumber);
								serviceEmail = jobj.getString("m_service_email").toString();
								salesEmail = jobj.getString("m_sales_email").toString();
								partsEmail = jobj.getString("m_parts_email").toString();
								quoteEmail = jobj.getString("r_email_quote").toString();
								serviceRequestEmail = jobj.getString("r_emailservice").toString();
								feedbackEmail = jobj.getString("r_emailfeedback").toString();
								roadsideNumber = jobj.getString("roadsideassistance_num").toString();
								roadsideNumber = nullIfZero(roadsideNumber);
								roadsideDescription = jobj.getString("roadsideassistance_desc").toString();
								contactFirstName = jobj.getString("appcontactfirstname").toString();
								contactLastName = jobj.getString("appcontactlastname").toString();
								contactPhone = jobj.getString("appcontactphone").toString();
								contactPhone = nullIfZero(contactPhone);
								contactEmail = jobj.getString("appcontactemail").toString();
								
								// if entry is not present insert it, else update it
								if(!DealerDatabaseHelper.isRecordPresent(dealerId, "basicinfo"))
								{
									// Insert or update is chosen by looking up dealerId in
									// basicinfo; both calls take the same 23 arguments in the same
									// order, with tagline placed before dealerDescription.
									DealerDatabaseHelper.insertBasicInfo(dealerId, dealerName, 
											physicalAddress, website, privacyUrl, 
											tagline, dealerDescription, serviceNumber, 
											salesNumber, partsNumber, serviceEmail, 
											salesEmail, partsEmail, quoteEmail, 
											serviceRequestEmail, feedbackEmail,
											roadsideNumber, roadsideDescription, contactFirstName, 
											contactLastName, contactPhone, contactEmail, appVersion); 
								}
								else
									DealerDatabaseHelper.updateBasicInfo(dealerId, dealerName, 
											physicalAddress, website, privacyUrl, 
											tagline, dealerDescription, serviceNumber, 
											salesNumber, partsNumber, serviceEmail, 
											salesEmail, partsEmail, quoteEmail, 
											serviceRequestEmail, feedbackEmail,
											roadsideNumber, roadsideDescription, contactFirstName, 
											contactLastName, contactPhone, contactEmail, appVersion);
								JSONArray hoursArray = jobj.getJSONArray("hoursofoperation");
								if(hoursArray != null ){
									for(int j = 0; j < hoursArray.length(); j++)
									{
										JSONObject jObj = hoursArray.getJSONObject(j);
										hoursType = jObj.getString("type");
										mondayHours = jObj.getString("mon").toString();
										tuesdayHours = jObj.getString("tue").toString();
										wednesdayHours = jObj.getString("wed").toString();
										thursdayHours = jObj.getString("thur").toString();
										fridayHours = jObj.getString("fri").toString();
										saturdayHours = jObj.getString("sat").toString();
										sundayHours = jObj.getString("sun").toString();
										// This table is looked up by the hours type rather than
										// the dealer id, so each distinct type value gets its own
										// insert-or-update decision.
										if(!DealerDatabaseHelper.isRecordPresent(hoursType, "hoursofoperation"))
										{
											DealerDatabaseHelper.insertHoursOfOperation(dealerId, hoursType, 
												mondayHours, tuesdayHours, wednesdayHours, thursdayHours, fridayHours, 
												saturdayHours, sundayHours);
										}
										else
											DealerDatabaseHelper.updateHoursOfOperation(dealerId, hoursType, 
													mondayHours, tuesdayHours, wednesdayHours, thursdayHours, fridayHours, 
													saturdayHours, sundayHours);
									}
								}	
								else
								{
									DealerDatabaseHelper.deleteFromTable("hoursofoperation");
								}
							
								
								// The keys collicenterphone and collicenteremail are read exactly
								// as spelled; the response must use the same names or getString
								// throws.
								callCenterPhone = jobj.getString("collicenterphone").toString();
								callCenterPhone = nullIfZero(callCenterPhone);
								callCenterEmail = jobj.getString("collicenteremail").toString();
								facebookUrl = jobj.getString("fburl").toString();
								twitterUrl = jobj.getString("twiturl");
								// Same insert-or-update choice as for basic info, keyed by
								// dealerId in additionalinfo.
								if(!DealerDatabaseHelper.isRecordPresent(dealerId, "additionalinfo"))
								{
									DealerDatabaseHelper.insertAdditionalInfo(dealerId, callCenterPhone, 
											callCenterEmail, facebookUrl, twitterUrl); 
								}
								else
									DealerDatabaseHelper.updateAdditionalInfo(dealerId, callCenterPhone, 
											callCenterEmail, facebookUrl, twitterUrl);
								
								// An empty staff array takes the else branch below and clears the
								// staff table.
								JSONArray staffArray = jobj.getJSONArray("staff");
								if(staffArray != null && staffArray.length() > 0)
								{
									for(int j = 0; j < staffArray.length(); j++)
									{
										JSONObject jObj = staffArray.getJSONObject(j);
										staffId = jObj.getString("staff_id").toString();
										staffType = jObj.getString("staff_type").toString();
										staffName = jObj.getString("name").toString();
										staffPosition= jObj.getString("position").toString();
										staffEmail = jObj.getString("email").toString();
										staffPhone = jObj.getString("phone").toString();
										staffPhone = nullIfZero(staffPhone);
										staffImage = jObj.getString("staffimage").toString();
										String storageRoot = Environment.getExternalStorageDirectory().toString(); 
										// if staff image is present for this staff, then download it and save it
										if(staffImage != null && !TextUtils.isEmpty(staffImage))
										{
											staffImage = DealershipApplication.normalizeUrl(staffImage);
											// The file name joins the staff name and id, so name
											// "A" with id "7" gives "A_7.png"; the task receives
											// the same string without ".png" and adds the
											// extension when saving.
											String path = storageRoot + "/" + context.getResources().getString(R.string.app_name) + "/.dealerteam/"+staffName+"_"+staffId+".png";
											File f = new File(path);
											File teamDirectory = new File(storageRoot + "/" + context.getResources().getString(R.string.app_name) + "/.dealerteam/");
											// A file is deleted only when it exists and its
											// canonical path lies under the team directory; a name
											// that resolves somewhere else is left untouched.
											boolean exists = f.exists() && isInsideDirectory(teamDirectory, f);
									    	if(exists)
									    	{
									    		// The old image has to go first because saveBitmap
									    		// skips writing when a file with that name already
									    		// exists.
									    		f.delete();
									    	}
									    	
											if(staffImage != null)
									            {
												// From Honeycomb on, each task runs on the thread
												// pool so several staff images can download in
												// parallel; older versions use plain execute.
												int currentapiVersion = Build.VERSION.SDK_INT;
												if (currentapiVersion>=Build.VERSION_CODES.HONEYCOMB)
											            new ImageDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, staffImage, staffName+"_"+staffId);
												else
												{
													new ImageDownloadTask().execute(staffImage, staffName+"_"+staffId);
												}
									    	    }
									            else
									            {
									            	staffImage = "";
									            }
									    }
										  
										// The row is written right away with the image URL, often
										// before the download for that member has finished.
										if(!DealerDatabaseHelper.isRecordPresent(staffId, "staff"))
										{
											DealerDatabaseHelper.insertStaff(staffId, staffType, 
													staffName, staffPosition, staffEmail, staffPhone, staffImage); 
										}
										else
											DealerDatabaseHelper.updateStaff(staffId, staffType, 
													staffName, staffPosition, staffEmail, staffPhone, staffImage);
									}
								}
								else
								{
									DealerDatabaseHelper.deleteFromTable("staff");
								}
							
								// get the version number from the json object
								if(jobj.has("versionno"))
								{
									// A version that is empty or equals "null" in any case leaves
									// the stored version number unchanged.
									String version =jobj.getString("versionno"); 
									if(version!= null && !TextUtils.isEmpty(version) && !version.equalsIgnoreCase("null"))
									DealershipApplication.setVersionNumber(version);
								}
								
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// download the staff image for displaying in staff profile
	// the image file is named after the name and id of the staff member
	
	private class ImageDownloadTask extends AsyncTask <String, Void, Bitmap> 
	{
        /**
         * fileName is set in doInBackground and read again in onPostExecute, so each download
         * needs its own task instance.
         */
        String url, fileName;

        
        @Override
        protected Bitmap doInBackground(String... params) 
        {
            // params must hold the image URL first and the file name without extension second, as
            // parseDealerInfo passes them.
            url = params[0];
            fileName = params[1];

            try 
            {
            	url = DealershipApplication.normalizeUrl(url);
                // A network error or data that cannot be decoded ends in a null bitmap, which
                // saveBitmap ignores.
                return BitmapFactory.decodeStream(new URL(url.trim()).openStream());
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            return null;
        }
        
     
        @Override
        protected void onPostExecute(Bitmap result) 
        {
            // Runs on the UI thread, so the PNG encoding and the file write happen there.
            saveBitmap(result);
        }

        public void saveBitmap(Bitmap bitmap) 
        {
        	try 
        	{
        		if (bitmap != null)
        		{
        			// check if directory for storing the image is present
        			// if not, then create the directory
		            String strDirectoryPath = DealershipApplication.externalStorageRoot + "/" 
		            		+ DealerInfoLoader.this.context.getResources().getString(R.string.app_name) + "/.dealerteam/";
		            // This directory comes from DealershipApplication.externalStorageRoot, while the
		            // delete step uses Environment.getExternalStorageDirectory. Both must name the
		            // same place for an old image to be replaced.
		            File directory = new File(strDirectoryPath);
		            // mkdirs creates the app folder and the hidden .dealerteam folder together
		            // when either one is missing.
		            if (!directory.exists()) 
		            {
		            	directory.mkdirs();
		            }     
		            // save the image
		            File imageFile = new File(strDirectoryPath, fileName + ".png");
		            // An existing file with the same name is kept unchanged; replacement depends
		            // on parseDealerInfo having deleted it before the download started.
		            if(!imageFile.exists() && isInsideDirectory(directory, imageFile))
		            {
			            FileOutputStream fos = null;
			            fos = new FileOutputStream(imageFile);
			            // PNG is lossless, so the quality value of 100 has no effect on the
			            // output.
			            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			            fos.flush();
			            fos.close();
		            }
        		}
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
    }
}
