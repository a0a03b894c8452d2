package com.zenvevan.lginterface;

import com.zenvevan.lgwifilib.LogicWiFi;

/**
 * Receives the SD card's recording and picture counts, listings of files on the card, and progress
 * updates while downloading a file.
 */
public interface SdcardFileNoteListener {
	
	public void sdBaseInfo(int recordNum, int picNum);
	
	public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] FileNodeArray, int AllCount, byte IsNewPro, int Even);
	
	public void downloadInfo(int even, byte fileType, int fileId, long fileSize, long recvSize, String fileName);
	

}
