package com.bosch.measuringmaster.enums;

/**
 * The kinds of notes: a text note (text, pictures and audio), a to-do list, a text box drawn on a
 * plan or picture, an image note; None when the note tool has no kind chosen.
 */
public enum NoteType {
	Text,
	Todos,
	TextBox,
	Image,
	None
}
