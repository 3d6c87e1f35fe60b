package com.lansavio.push.utils;

/**
 * Constants for Lansavio SDK.
 *
 */
final public class PBConstants {

  /**
   * SDK version.
   */
  public static final String SDK_VERSION = "2.0.4";
  /**
   * SDK channel.
   */
  public static final String SDK_CHANNEL = "alpha";
  /**
   * API server URL.
   */
  public static final String API_URL = "https://api.lansavio.com/";
  /**
   * API shared preferences.
   */
  public static final String PREFS = "LansaVioSettings";
  /**
   * API intent on register event.
   */
  public static final String EVENT_REG = "com.lansavio.REG";
  /**
   * API intent on un-register event.
   */
  public static final String EVENT_UNREG = "com.lansavio.UNREG";
  /**
   * API intent on message receive event.
   */
  public static final String EVENT_MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
  /**
   * API intent on open Activity event.
   */
  public static final String EVENT_MSG_OPEN = "com.lansavio.MSG_OPEN";
  /**
   * API intent on opened message event.
   */
  public static final String EVENT_MSG_OPENED = "com.lansavio.MSG_OPENED";

  /**
   * Constructor of Lansavio SDK constants.
   */
  private PBConstants() {
    // Throwing here stops the class from being instantiated, even through reflection, so it is
    // only ever used as a holder of static constants.
    throw new UnsupportedOperationException();
  }

}
