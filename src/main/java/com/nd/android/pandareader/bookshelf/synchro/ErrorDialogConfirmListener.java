package com.nd.android.pandareader.bookshelf.synchro;

public class ErrorDialogConfirmListener {
}
