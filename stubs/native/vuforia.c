/*
 * Stand-in for libVuforia, the Vuforia SDK's native library, which can't be had here. It is empty:
 * TTActivity only needs a library of that name to load before it takes its Vuforia branch, whose
 * calls go to the Java stand-in com.qualcomm.QCAR.QCAR.
 */
