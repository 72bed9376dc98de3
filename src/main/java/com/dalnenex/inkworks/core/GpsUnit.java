/*
 * Mutable holder for a single location reading, with public fields and no behavior; accuracy is
 * kept as text.
 */
package com.dalnenex.inkworks.core;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class GpsUnit {
    public double Lat;
    public double Long;
    public double Alt;
    public String Accuracy;
    public Date TimeStamp;

}
