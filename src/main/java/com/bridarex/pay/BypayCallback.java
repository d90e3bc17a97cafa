/*
 * Receives an integer payment result through notifyPayResult.
 */
package com.bridarex.pay;

public abstract interface BypayCallback
{
  public abstract void notifyPayResult(int result);
}
