package com.bellator.ActiveLock.data;

/** What the Backup or Restore screen runs; its name starts the status text. */
public enum BackupMode {
	Backup, Restore
}
