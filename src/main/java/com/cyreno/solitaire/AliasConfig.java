/*
 * Lets the player edit the alias stored under "Alias" in the private "MWSolitaire" preferences.
 * onCreate fills the field from it, and save trims the text, refuses a blank one with a toast,
 * commits it, notifies Solitaire and closes the screen.
 */
package com.cyreno.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits the player's alias. An empty alias is refused.
 */
public class AliasConfig extends Activity {
  private EditText alias;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alias);
    alias = findViewById(R.id.aliasText);
    alias.setText(getSharedPreferences("MWSolitaire", MODE_PRIVATE).getString("Alias", ""));
  }

  public void save(View v) {
    // Trimmed first, so text made only of spaces counts as empty.
    String text = alias.getText().toString().trim();
    if (text.length() == 0) {
      Toast.makeText(this, R.string.emptyAlias, Toast.LENGTH_SHORT).show();
      return;
    }
    getSharedPreferences("MWSolitaire", MODE_PRIVATE).edit().putString("Alias", text).commit();
    Solitaire.aliasChanged();
    finish();
  }
}
