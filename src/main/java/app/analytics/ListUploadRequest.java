package app.analytics;

public class ListUploadRequest {

}
