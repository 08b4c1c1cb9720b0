/*
 * Wraps a single DrugData value behind a getter and setter; it is null until set.
 */
package com.elvonia.lqqq.smacklib.bean;

public class DrugBean {

  private DrugData data;

  public DrugData getData() {
    return data;
  }

  public void setData(DrugData data) {
    this.data = data;
  }
}
