/*
 * Owns the history and local-match database helpers that the search tasks share. Tasks that query
 * a helper open it before their work and close it after.
 */
package com.nd.android.pandareader.zone.thirdpart;

/**
 * 搜索数据库操作适配器<br>
 */
public final class SearchDatabases {
	public SearchDatabases() {
		// Each helper's constructor creates its table and leaves the connection closed.
		historyDb = new SearchHistoryDb();
		localDb = new SearchLocalDb();
	}

	public PopWordsLoadTask createPopWordsTask(ResendCallback listener) {
		return new PopWordsLoadTask(this, listener);
	}

	public HistoryQueryTask createHistoryTask(ResendCallback listener) {
		return new HistoryQueryTask(this, listener);
	}

	SearchHistoryDb historyDb;

	SearchLocalDb localDb;
}
