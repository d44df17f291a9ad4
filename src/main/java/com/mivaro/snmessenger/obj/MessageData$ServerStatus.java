/*
 * Four server-side states of a message, using default enum names.
 */
package com.mivaro.snmessenger.obj;

public enum MessageData$ServerStatus {
	STORED, RECEIVE, ARRIVE, READ
}
