package app.analytics;

public class ResponseParser {

}
