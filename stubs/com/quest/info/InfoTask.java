// Stand-in for an outside device information task, which cannot be had here: it does nothing.
package com.quest.info;

import android.content.Context;
import android.os.AsyncTask;

public class InfoTask extends AsyncTask<Context, Void, Void> {
  public InfoTask(boolean verbose) {
  }

  @Override
  protected Void doInBackground(Context... contexts) {
    return null;
  }
}
