/*
 * Validates the fields of a card entry form. The constructor strips spaces and dashes from the
 * number and keeps the other values as given. isValid combines the number check (Luhn checksum
 * plus a length chosen by card type), the expiry check (month range, then year, then year with
 * month against today) and the name length. If a CVV was supplied it also checks the CVV,
 * otherwise the card type. Two-digit years are expanded with the current century before any
 * comparison.
 */
package com.payment;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CardValidator {

    /**
     * Entries are lowercase because isCardTypeValid lowercases its input before the lookup, so
     * "Visa" and "VISA" both match "visa".
     */
    public static final String[] cardTypes = {"visa", "jcb", "mastercard", "discover", "diners club", "american express"};

    public static final String[] amexPrefixes = {"34", "37"};
    public static final String[] discoverPrefixes = {"60", "62", "64", "65"};
    public static final String[] jcbPrefixes = {"35"};
    public static final String[] dinersPrefixes = {"300", "301", "302", "303", "304", "305", "309", "36", "38", "37", "39"};
    public static final String[] visaPrefixes = {"4"};
    public static final String[] mastercardPrefixes = {"50", "51", "52", "53", "54", "55"};

    private String cardNumber;

    private String cardholderName;

    private String cardType;

    private Integer expiryYear;
    private Integer expiryMonth;

    private String cvv;

    public CardValidator(String name, String number, Integer month, Integer year, String type, String cvv) {
        this.cardholderName = name;
        this.cardType = type;
        this.cardNumber = cleanNumber(number);
        this.expiryMonth = month;
        this.expiryYear = year;
        this.cvv = cvv;
    }

    public static boolean isYearExpired(int year) {
        int inputYear = normalizeYear(year);

        Calendar today = Calendar.getInstance();

        return inputYear < today.get(Calendar.YEAR);
    }

    public static boolean isExpired(int year, int month) {
        Calendar today = Calendar.getInstance();

        // Expired means the year is before the current year, or it is the current year and the
        // month is earlier than the current one. Calendar.MONTH is zero-based, hence the +1 to
        // compare with months 1–12.
        return isYearExpired(year) || (normalizeYear(year) == today.get(Calendar.YEAR) && month < ((today.get(Calendar.MONTH)) + 1));
    }

    public static boolean isNumeric(String str) {
        // An empty string passes, because the loop runs zero times.
        if (str == null) {
            return false;
        }

        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }

        return true;
    }

    /**
     * Expands a two-digit year to four digits using the current century.
     */
    private static int normalizeYear(int year) {
        // Only 0–99 are expanded. The prefix is the current year's text without its last two
        // digits, and %02d pads the input, so 5 becomes the prefix followed by "05". Years of 100
        // or more, and negative years, pass through unchanged.
        if (year < 100 && year >= 0) {
            String dateString = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            String prefix = dateString.substring(0, dateString.length() - 2);

            year = Integer.parseInt(String.format(Locale.US, "%s%02d", prefix, year));
        }

        return year;
    }

    /**
     * Luhn checksum.
     */
    private boolean passesLuhn(String cardNumber) {
        int sum = 0;
        // The flag starts true and flips before each digit is used, so the rightmost digit is kept
        // as is and every second digit to its left is doubled. For "18", 8 is kept and 1 is
        // doubled to 2, giving a sum of 10, which passes. A doubled 7 gives 14, and 14 - 9 = 5.
        boolean alternate = true;

        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char n = cardNumber.charAt(i);
            if (!Character.isDigit(n)) {
                return false;
            }

            int cur = Integer.parseInt("" + n);
            alternate = !alternate;

            if (alternate) {
                cur *= 2;

                if (cur > 9) {
                    cur -= 9;
                }
            }

            sum += cur;
        }

        return sum % 10 == 0;
    }

    /**
     * Removes whitespace and dashes.
     */
    private String cleanNumber(String number) {
        if (number == null) {
            return null;
        }

        // Collapses whitespace runs and dashes, so " 4111-1111 1111 " becomes "411111111111".
        return number.trim().replaceAll("\\s+|-", "");
    }

    public boolean isCvvValid() {


        if (TextUtils.isEmpty(cvv)) {
            return false;
        }

        String ccvClean = cvv.trim();

        // With no type, 3 or 4 digits are accepted. The exact string "American Express" needs 4.
        // Any other non-null type, including lowercase "american express", needs 3.
        boolean isLengthValid = ((cardType == null && ccvClean.length() >= 3 && ccvClean.length() <= 4) || ("American Express".equals(cardType) && ccvClean.length() == 4) || (!"American Express".equals(cardType) && ccvClean.length() == 3));
        if (!isNumeric(ccvClean) || !isLengthValid) {
            return false;
        }

        return true;
    }

    public boolean isValid() {

        // The card type is checked against the list only when cvv is null. Otherwise the type only
        // affects the CVV and number lengths.
        if (cvv == null) {
            return isCardNumberValid() && isExpiryValid() && isNameValid() && isCardTypeValid();
        } else {
            return isCardNumberValid() && isExpiryValid() && isNameValid() && isCvvValid();
        }

    }

    public boolean isNameValid() {

        // The name needs at least three characters, and spaces count toward that.
        if (!TextUtils.isEmpty(cardholderName) && cardholderName.length() > 2) {
            return true;
        }

        return false;
    }

    public boolean isCardTypeValid() {


        if (TextUtils.isEmpty(cardType)) {
            return false;
        }
        List<String> stringList = Arrays.asList(cardTypes);

        if (stringList.contains(cardType.toLowerCase(Locale.getDefault()))) {
            return true;
        }

        return false;
    }

    public boolean isExpiryMonthValid() {
        if (expiryMonth == null) {
            return false;
        }

        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }

        return true;

    }

    public boolean isExpiryYearValid() {
        if (expiryYear == null) {
            return false;
        }

        if (isYearExpired(expiryYear)) {
            return false;
        }

        return true;

    }

    public boolean isExpiryValid() {
        // Month and year are checked first, so a null value returns false here rather than failing
        // when it is unboxed in isExpired.
        if (!isExpiryMonthValid()) {
            return false;
        }

        if (!isExpiryYearValid()) {
            return false;
        }

        // Is year-month combination expired?
        return !isExpired(expiryYear, expiryMonth);
    }

    public boolean isCardNumberValid() {
        // Check if empty first
        if (TextUtils.isEmpty(cardNumber)) {
            return false;
        }

        String number = cleanNumber(cardNumber);

        if (TextUtils.isEmpty(number) || !isNumeric(number) || !passesLuhn(number)) {
            return false;
        }

        // "American Express" needs 15 digits and "Diners Club" needs 14. Every other type,
        // including null or a different capitalisation, needs 16.
        if ("American Express".equals(cardType)) {

            return number.length() == 15;
        }

        if ("Diners Club".equals(cardType)) {
            return number.length() == 14;
        }

        return number.length() == 16;
    }
}
