package com.zenvevan.lginterface;

import com.zenvevan.lgwifilib.LogicWiFi;

/**
 * Receives SD card capacity, listings of files on the card, and progress updates while downloading
 * a file.
 */
public interface SdcardFileNoteListener {
	
	public void sdBaseInfo(int totalSize, int freeSize);
	
	public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] FileNode, int recvmode, byte result, int fileTotalNum);
	
	public void downloadInfo(int Type, byte OP_Result, int Progress, long Total, long Current, String filename);
	

}
