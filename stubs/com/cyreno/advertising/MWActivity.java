// Stand-in for the ad library's view of its host Activity: the members AdControl calls.
package com.cyreno.advertising;

public interface MWActivity {
  String getPackageName();

  void setContentView(int layoutResID);

  int getInternalAdLayout();
}
