/*
 * Keeps messages in a local database through MessageDBHelper and mirrors two kinds, pending sends
 * and pending deletions, in lazily loaded in-memory lists. Each public method opens its own
 * MessageDBHelper, closes it in a finally block, and logs failures rather than throwing them.
 * Adding or deleting an entry uses its flag to pick which list to update, then writes the
 * database. Deletions of entries that only exist locally are instead dropped from the send list.
 * The cached lists stay until a release call clears them.
 */
package com.nd.android.pandareader.zone.personal;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;

/**
 * Values for an entry's flag; only sends (1) and deletes (2) are mirrored in memory, while the
 * other flags live only in the database.
 */
public class MessageHelper {
	public static final int	FLAG_MESSAGE_SEND		= 1;
	public static final int	FLAG_MESSSAGE_DELETE	= 2;
	public static final int	FLAG_MESSSAGE_RESPONE	= 3;
	public static final int	FLAG_MESSSAGE_UPDATE_STATE	= 4;
	
	/**
	 * Caches of flagged entries, null until first read; the getters fill them once and callers
	 * then change them in place.
	 */
	private ArrayList sendEntrysList;
	private ArrayList deleteEntrysList;
	
	
	private void close(MessageDBHelper helper){
		if(helper != null){
			try {
				helper.close();
			} catch (Exception e) {
				LogUtils.verbose(e);
			}
		}
	}
	
	/**
	 * Both caches are loaded before the loop, so the lists it edits exist, and one writable
	 * database is shared by every insert instead of being opened per entry.
	 */
	public void addDeleteMessage(String desUid, String srcUid, ArrayList deleteMessageEntrys) {
		if (deleteMessageEntrys == null || deleteMessageEntrys.isEmpty()) {
			return;
		}

		MessageDBHelper helper = null;
		SQLiteDatabase db = null;
		try {
			ArrayList deleteEntrys = getDeleteMessageEntrys();
			ArrayList sendEntrys = getSendMessageEntrys(desUid, srcUid);
			helper = new MessageDBHelper();
			db = helper.getWritableDatabase();
			NdMessageData.Entry entry;
			int size;
			for (int i=0; i<deleteMessageEntrys.size(); i++) {
				entry = (NdMessageData.Entry) deleteMessageEntrys.get(i);
				if (entry == null) {
					continue;
				}

				// Entries without a server id only exist locally: drop them from the pending send list
				if (TextUtils.isEmpty(entry.autoId) || "__msg_waitting_send".equals(entry.autoId)
						|| "__msg_sended".equals(entry.autoId)) {
					if (sendEntrys != null && !sendEntrys.isEmpty()) {
						size = sendEntrys.size();
						for (int j=0; j<size; j++) {
							// Only the first matching send entry is removed; breaking right away
							// also keeps the loop from reading past the shortened list, since size
							// was taken before removal.
							if (entry.equalSendMessage( (NdMessageData.Entry) sendEntrys.get(j))) {
								sendEntrys.remove(j);
								break;
							}
						}
					}
					continue;
				}

				deleteEntrys.add(entry);
				entry.flag = FLAG_MESSSAGE_DELETE;
				helper.addMessage(db, entry);
			}

		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			helper.close(db);
			close(helper);
		}

	}
	
	public void addDeleteMessage(ArrayList deleteMessageEntrys){
		addDeleteMessage(null, null,deleteMessageEntrys);
	}
	
	public void addMessage(NdMessageData.Entry entry){
		if(entry == null){
			return;
		}
		// The cache is loaded before the database write, so a first load does not also read the
		// new entry and hold it twice.
		if(entry.flag == FLAG_MESSAGE_SEND){
			ArrayList sendEntrys = getSendMessageEntrys(entry.sendId, entry.recId);
			sendEntrys.add(entry);
		}else if(entry.flag == FLAG_MESSSAGE_DELETE){
			ArrayList deleteEntrys = getDeleteMessageEntrys();
			deleteEntrys.add(entry);
		}
		
		MessageDBHelper helper = null;
		try {
			helper = new MessageDBHelper();
			helper.addMessage(entry);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		finally{
			close(helper);
		}
	}

	/**
	 * Non-positive times are ignored. In memory only entries sent strictly before the time are
	 * dropped: with messageTime 100 an entry at 90 goes and one at 100 stays.
	 */
	public void cleanDeleteMessage(long messageTime) {
		if (messageTime <= 0) {
			return;
		}

		try {
			ArrayList deleteEntrys = getDeleteMessageEntrys();
			ArrayList needCleanEntrys = new ArrayList();

			NdMessageData.Entry entry;
			for (int i=0, size=deleteEntrys.size(); i<size; i++) {
				entry = (NdMessageData.Entry) deleteEntrys.get(i);
				if (entry == null) {
					continue;
				}

				if (entry.sendTime < messageTime) {
					needCleanEntrys.add(entry);
				}
			}

			// Matches are gathered first and removed afterwards, because removing inside the
			// indexed loop would shift later entries past the fixed size.
			deleteEntrys.removeAll(needCleanEntrys);
			needCleanEntrys.clear();

			MessageDBHelper helper = null;
			try {
				helper = new MessageDBHelper();
				helper.deleteMessageFormTime(messageTime);
			} catch (Exception e) {
				LogUtils.error(e);
			}
			finally{
				close(helper);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
	
	public void deleteMessage(NdMessageData.Entry entry){
		if(entry == null){
			return;
		}
		// Send entries are matched with equalSendMessage, deletions with the list's own equality,
		// and other flags touch only the database.
		if(entry.flag == FLAG_MESSAGE_SEND){
			ArrayList sendEntrys = getSendMessageEntrys(entry.sendId, entry.recId);
			if(sendEntrys != null && !sendEntrys.isEmpty()){
				int size = sendEntrys.size();
				NdMessageData.Entry entry1;
				for(int i = 0;i < size; i++){
					entry1 = (NdMessageData.Entry)sendEntrys.get(i);
					if(entry.equalSendMessage(entry1)){
						sendEntrys.remove(i);
						break;
					}
				}
			}
		}else if(entry.flag == FLAG_MESSSAGE_DELETE){
			ArrayList deleteEntrys = getDeleteMessageEntrys();
			deleteEntrys.remove(entry);
		}

		MessageDBHelper helper = null;
		try {
			helper = new MessageDBHelper();
			helper.deleteMessage(entry);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		finally{
			close(helper);
		}
	}
	
	/**
	 * Loading runs once under the instance lock; a failed read still leaves an empty list cached,
	 * so it is not retried until released.
	 */
	public ArrayList getDeleteMessageEntrys(){
		if(deleteEntrysList == null){
			synchronized(this){
				if(deleteEntrysList == null){
					deleteEntrysList = new ArrayList();
					MessageDBHelper helper = null;
					try {
						helper = new MessageDBHelper();
						ArrayList deleteEntrys = helper.getMessageEntrys(FLAG_MESSSAGE_DELETE);
						if(deleteEntrys != null && !deleteEntrys.isEmpty()){
							deleteEntrysList.addAll(deleteEntrys);
						}
					} catch (Exception e) {
						LogUtils.error(e);
					}
					finally{
						close(helper);
					}
				}
			}
		}
		return deleteEntrysList;
	}
	
	public ArrayList getResponeMessageEntrys(String desUid,String recUid){
		ArrayList list = null;
		MessageDBHelper helper = null;
		try {
			helper = new MessageDBHelper();
			list = helper.getMessageEntrys(desUid,recUid,FLAG_MESSSAGE_RESPONE);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		finally{
			close(helper);
		}
		return list;
	}
	
	/**
	 * The uids only filter the first load; later calls return the same cached list whatever uids
	 * they pass.
	 */
	public ArrayList getSendMessageEntrys(String desUid,String recUid){
		if(sendEntrysList == null){
			synchronized(this){
				if(sendEntrysList == null){
					sendEntrysList = new ArrayList();
					MessageDBHelper helper = null;
					try {
						helper = new MessageDBHelper();
						ArrayList sendEntrys = helper.getMessageEntrys(desUid,recUid,FLAG_MESSAGE_SEND);
						if(sendEntrys != null && !sendEntrys.isEmpty()){
							sendEntrysList.addAll(sendEntrys);
						}
					} catch (Exception e) {
						LogUtils.error(e);
					}
					finally{
						close(helper);
					}
				}
			}
		}
		return sendEntrysList;
	}
	
	/**
	 * A list that is already empty is kept rather than set to null, so the next getter call does
	 * not reload it.
	 */
	public void releaseDeleteMessageEntrys(){
		if(deleteEntrysList != null && !deleteEntrysList.isEmpty()){
			deleteEntrysList.clear();
			deleteEntrysList = null;
		}
	}
	
	public void releaseSendMessageEntrys(){
		if(sendEntrysList != null && !sendEntrysList.isEmpty()){
			sendEntrysList.clear();
			sendEntrysList = null;
		}
	}
	
	public void updateSendMessage(NdMessageData.Entry entry, NdMessageData.Entry tempEntry) {

		if (entry == null || tempEntry == null) {
			return;
		}

		MessageDBHelper helper = null;
		try {
			helper = new MessageDBHelper();
			helper.updateSendMessage(entry, tempEntry);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		finally{
			close(helper);
		}
	}
}
