// Stand-in for AndroidAutoSize's CancelAdapt: the marker an activity implements to opt out of
// density adaptation. It has no members.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
