package com.nd.android.smartupdate;

public class Response {

}
