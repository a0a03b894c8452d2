/*
 * lgffmpeg.c - stand-in for the camera board's "lgffmpeg" native library.
 *
 * This is NOT the real library. The real one carries the video decoder that logicWiFiLib
 * links against; LogicWiFi loads it first. The stand-in board in logicWiFiLib.c generates its
 * frames itself, so this library only has to exist and load. It holds no JNI methods.
 */

/* One exported symbol so the library is not empty. Nothing uses it. */
const char lgffmpeg_stand_in[] = "lgffmpeg stand-in";
