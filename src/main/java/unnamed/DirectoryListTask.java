/*
 * Sends a course name search to the server on the calling thread and reports the outcome to the
 * course download screen. When isRunning reports true after run, the course list goes to
 * showResults. Otherwise the choice label gets a denied or failed message and the search command
 * is added back so the user can search again.
 */
package unnamed;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.I18n;

final class DirectoryListTask implements Runnable {

	private final String searchText;
	private final CourseDownloadScreen callback;

	DirectoryListTask(CourseDownloadScreen callback, String searchText) {
		this.callback = callback;
		this.searchText = searchText;
	}

	public void run() {
		AppController app = callback.owner.app;
		StringStore[] req = { new StringStore("DirectoryListReq") };
                req[0].put("Topic", "Course");
                req[0].put("Subscriber", app.userName);
                // For a searchText of "pine", the value sent is "NameSearch:pine".
                req[0].put("DirListSearchString", "NameSearch:" + searchText);
                ServerConnectWorker worker = new ServerConnectWorker(app.serverLink, req);
                worker.run();
                if (worker.isRunning()) {
                    NetResult ret = worker.getResult();
                    String[] courses = ((StringStore) ret.results[0]).getArray("DirList");
                    // A missing DirList becomes an empty array, so showResults receives no courses
                    // instead of null.
                    if(courses == null) {
                        courses = new String[0];
                    }
                    callback.showResults(courses);
                } else if (worker.isCancelable()) {
                    callback.courseChoices.setLabel(I18n.translate("i.denied by user"));
                    callback.form.addCommand(callback.searchCommand);
                } else if (!worker.isRunning()) {
                    callback.courseChoices.setLabel(I18n.translate("i.connection failed"));
                    callback.form.addCommand(callback.searchCommand);
                }

	}
}
