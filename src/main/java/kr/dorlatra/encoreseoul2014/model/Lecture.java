/*
 * Savable lecture entry, built either empty or from a session view whose first speaker supplies
 * the theme and name; toString prints neither the date nor the saved flag.
 */
package kr.dorlatra.encoreseoul2014.model;

public class Lecture extends SavableModel {

	public String pid;
	public String time;
	public String theme; // Name in listing
	public String link;
	public String name; // Speaker Name in listing
	
	public String lectureLink;
	
	public String date;

	@Override
	public String toString() {
		return "Lecture{" +
				"pid='" + pid + '\'' +
				", time='" + time + '\'' +
				", theme='" + theme + '\'' +
				", link='" + link + '\'' +
				", name='" + name + '\'' +
				", lectureLink='" + lectureLink + '\'' +
				'}';
	}

	public Lecture(){
		
	}
	
	public Lecture(SessionView sessionView){
		this.saved = sessionView.saved;
		// Only the first speaker is read; with a null speaker list the theme stays null, while the
		// name below falls back to "No Speaker".
		this.theme = sessionView.speakers != null ? sessionView.speakers.get(0).theme : null;
		this.time = sessionView.time;
		this.date = sessionView.date;
		this.pid = sessionView.pid;
		this.name = sessionView.speakers != null ? sessionView.speakers.get(0).name : "No Speaker";
	}
}
