package com.bosch.measuringmaster.enums;

/**
 * What a touch does in the wall view: nothing, select and move, place an object, place a note or
 * pick a texture.
 */
public enum WallActionMode {
	None, Select, Object, Note, Texture
}
