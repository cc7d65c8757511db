package app.analytics;

public class StatUploadRequest {

}
