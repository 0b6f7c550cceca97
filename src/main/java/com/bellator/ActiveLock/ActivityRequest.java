package com.bellator.ActiveLock;

/**
 * Requests the main screen starts for a result; the ordinal is the request code.
 */
enum ActivityRequest {
	SetColor, AddAppWidget, AddShortcut, CompleteAppWidget
}
