/*
 * Returns the one view it was built with for any tab tag. The DealerTeam reference is only stored.
 */
package com.nornerex;

import android.view.View;
import android.widget.TabHost;

/*Custom class to create the tab content view*/
class StaticTabContentFactory implements TabHost.TabContentFactory{
    final DealerTeam team;
    final View view;
    StaticTabContentFactory(DealerTeam team, View view)
    {
        this.team = team;
        this.view = view;
    }
    @Override
    public View createTabContent(String tag) {		
        return view;
    }
}
