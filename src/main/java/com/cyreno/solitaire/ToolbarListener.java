/*
 * Implemented by the toolbar's owner; Toolbar calls one method per button click.
 */
package com.cyreno.solitaire;

/**
 * The commands of the game toolbar.
 */
public interface ToolbarListener {
  void play();

  void undo();

  void hints();

  void autoComplete();

  void winning();

  void google();

  void settings();
}
