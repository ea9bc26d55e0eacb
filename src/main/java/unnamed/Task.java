package unnamed;

/**
 * Repaints the KeypadLearner about twice a second while it is learning, so its cursor blinks.
 */
final class Task implements Runnable {
    private final KeypadLearner learner;

    Task(KeypadLearner learner) {
        this.learner = learner;
    }

    public final void run() {
        while (KeypadLearner.isLearning(learner)) {
            learner.repaint();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
