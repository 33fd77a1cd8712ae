/*
 * Immutable holder of one int status supplied to the constructor.
 */
package com.gardavio.eng100.game.bean;

public class RefreshStageEventBus {

  private int status = 0;


  public RefreshStageEventBus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
