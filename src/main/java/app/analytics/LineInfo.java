package app.analytics;

public class LineInfo {

}
