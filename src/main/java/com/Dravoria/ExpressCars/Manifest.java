/*
 * Holds the map-receive permission name as a constant for code.
 */
package com.Dravoria.ExpressCars;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.Dravoria.mapcheck.permission.MAPS_RECEIVE";
  }
}
