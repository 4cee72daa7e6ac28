// Stand-in for the host platform: the click on a hyperlink cell of a list or entry (only passed on here).
package kd.bos.form.events;

public class HyperLinkClickEvent {
}
