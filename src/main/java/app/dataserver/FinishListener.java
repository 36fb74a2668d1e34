/*
 * The callback that CommandClient calls when a commandname 139 reply arrives.
 */
package app.dataserver;

public abstract interface FinishListener
{
  public abstract void onFinish();
}
