// Stand-in for Clash for Android's design.ui.Insets: window insets in pixels, by start, top, end
// and bottom (start/end follow the layout direction).
package com.github.kr328.clash.design.ui;

public final class Insets {
    public static final Insets EMPTY = new Insets(0, 0, 0, 0);

    private final int start;
    private final int top;
    private final int end;
    private final int bottom;

    public Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public int getStart() {
        return start;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Insets)) {
            return false;
        }
        Insets other = (Insets) o;
        return start == other.start && top == other.top && end == other.end && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        return ((start * 31 + top) * 31 + end) * 31 + bottom;
    }

    @Override
    public String toString() {
        return "Insets(start=" + start + ", top=" + top + ", end=" + end + ", bottom=" + bottom + ")";
    }
}
