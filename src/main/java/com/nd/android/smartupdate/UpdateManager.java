package com.nd.android.smartupdate;

public class UpdateManager {

}
