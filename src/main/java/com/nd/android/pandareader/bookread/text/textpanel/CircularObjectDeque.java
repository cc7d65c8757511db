/*
 * Keeps up to five objects in a fixed ring that can be added to and removed from at either end.
 * head and tail hold the indices of the first and last occupied slots and wrap at capacity, while
 * size counts the live elements. When the ring is full, adding at one end overwrites the element
 * at the other end rather than growing or failing. setAt and getAt address raw array slots and
 * ignore head, tail and size.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * 固定容量的环形双端队列
 * 
 * 
 */
public final class CircularObjectDeque {

	private int head = 0;
	private int tail = 0;

	private Object[] elements;

	private int size = 0;

	private int capacity = 5;

	private static final Object[] EMPTY = new Object[0];

	public CircularObjectDeque() {

		try {

			// The array length must stay equal to capacity, because every wrap of head and tail is
			// computed from capacity.
			this.elements = new Object[5];
		} catch (NegativeArraySizeException e) {

			throw new IllegalArgumentException();
		}
	}

	public final boolean add(Object e) {
		// The first element goes through addFirst so head and tail start on the same slot; later
		// elements are appended at the tail.
		return size == 0 ? addFirst(e) : addLast(e);
	}

	public final boolean addFirst(Object e) {
		// Head steps back one slot and wraps from 0 to capacity - 1, so with capacity 5 a head of
		// 0 becomes 4.
		if (head == 0) {
			head = capacity - 1;
		} else {
			head--;
		}
		elements[head] = e;
		if (size == 0) {
			tail = head;
			size++;
		} else {
			// Once the new head reaches the tail, the deque is full. The tail steps back so the
			// overwritten element drops out, and size stays at capacity.
			if (tail == head) {
				if (tail == 0) {
					tail = capacity - 1;
				} else {
					tail--;
				}
			} else {
				size++;
			}
		}
		return true;
	}

	/**
	 * 在指定位置进行插入操作，如果指定位置已经存在实例，则覆盖掉该实例
	 * 
	 * @param e
	 * @param index
	 * @return
	 */
	public final boolean setAt(Object e, int index) {

		// Writes the raw slot at index, not a position counted from head, and leaves size, head
		// and tail unchanged.
		if (index < 0 || index >= capacity) {

			return false;
		}

		elements[index] = e;

		return true;
	}

	// 获取任意位置的元素
	public final Object getAt(int index) {

		if (index < 0 || index >= capacity) {

			return null;
		}

		return elements[index];
	}

	public final boolean addLast(Object e) {
		// Tail steps forward one slot and wraps from capacity - 1 back to 0.
		if (tail == capacity - 1) {
			tail = 0;
		} else {
			tail++;
		}
		elements[tail] = e;
		if (size == 0) {
			head = tail;
			size++;
		} else {
			// In a full ring the advanced tail lands on head, so head moves forward to drop the
			// oldest element and size stays at capacity.
			if (head == tail) {
				if (head == capacity - 1) {
					head = 0;
				} else {
					head++;
				}
			} else {
				size++;
			}
		}
		return true;
	}

	public final void clear() {

		for (int i = 0; i < elements.length; i++) {

			this.elements[i] = null;
		}

		size = 0;
		head = 0;
		tail = 0;
	}

	public final Object peekFirst() {

		// Does not check size, so on an empty deque this returns whatever the head slot holds.
		return elements[head];
	}

	/**
	 * 查看某个位置的元素，0表示HEAD位置
	 * 
	 * @param pos
	 * @return
	 */
	public final Object peekFromHead(int pos) {

		Object result = null;
		if (pos < 0 || pos > size) {
			return result;
		}

		// The slot wraps modulo capacity: head 3, pos 3 and capacity 5 give slot 1.
		int pos_ = (head + pos) % capacity;
		result = elements[pos_];

		return result;
	}

	public final Object peekLast() {

		return elements[tail];
	}

	public final Object removeFirst() {
		Object value;
		if (size == 0) {
			value = null;
		} else {
			// Returns the old head slot, then advances head with a wrap from capacity - 1 to 0;
			// the slot keeps its reference.
			if (head == capacity - 1) {
				head = 0;
				value = elements[capacity - 1];
				size--;
			} else {
				head++;
				value = elements[head - 1];
				size--;
			}
		}
		return value;
	}

	public final Object removeLast() {
		Object value;
		if (size == 0) {
			value = null;
		} else {
			// Returns the old tail slot, then moves tail back with a wrap from 0 to capacity - 1.
			if (tail == 0) {
				tail = capacity - 1;
				value = elements[0];
				size--;
			} else {
				tail--;
				value = elements[tail + 1];
				size--;
			}
		}
		return value;
	}

	public final int size() {

		return size;
	}
}
