/*
 * Sends the owner's requests through its session, stores the reply and success flag on the owner,
 * and only then sets done.
 */
package unnamed;

final class DataLoader implements Runnable {

    DataLoader(ServerConnectWorker p) {
        this.owner = p;
    }
    private final ServerConnectWorker owner;

    public final void run() {

        owner.resultData = owner.session.sendAndReceive(owner.requests);
        owner.success = owner.session.isSuccess();

        owner.done = true;
    }
}
