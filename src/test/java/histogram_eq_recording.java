// Test launcher: starts the sketch as its main does, with recording switched on.
public class histogram_eq_recording {
	static public void main(String args[]) {
	  // This must be set before main starts the sketch, or no frames are written.
	  histogram_eq.writeToFile = true;
	  histogram_eq.main(args);
	}
}
