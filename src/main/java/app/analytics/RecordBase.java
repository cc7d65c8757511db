/*
 * Holds the name, timestamp and label shared by the record types as plain fields with no checks,
 * so null names and zero timestamps pass through.
 */
package app.analytics;

/**
 * 记录的公共部分：名称、时间和标签。
 */
public class RecordBase {

	private String name;

	private long timestamp;

	private String label;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
}
