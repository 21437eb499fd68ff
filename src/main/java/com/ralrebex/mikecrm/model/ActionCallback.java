package com.ralrebex.mikecrm.model;

public interface ActionCallback {
  public void onAction();
}
