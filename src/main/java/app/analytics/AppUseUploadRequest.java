package app.analytics;

public class AppUseUploadRequest {

}
