/*
 * Loads the resources of the pending scene on its own thread and then enters that scene. The
 * canvas's introDone flag is cleared and the canvas is put into state 12 before loading, and
 * introDone is set again once the switch ends. Scenes 0, 1, 2, 3, 15 and 16 all load parts 0 to
 * 17, pause, and then load their own list of sheets from uires.bin. Scene 16 also resets the game
 * before it is entered. Any other scene number loads nothing and enters no scene.
 */
package unnamed;

public final class LoaderThread extends Thread {

    public final void run() {
        // introDone stays false for the whole load and is set true again at the end for every
        // scene number, including the ones that load nothing.
        DoudizhuCanvas.getInstance().introDone = false;
        DoudizhuCanvas.getInstance().setState((byte) 12);
        switch (SceneController.getPendingScene()) {
            case 0:
            case 2:
                SpriteManager.loadParts(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14, 15, 16, 17
                });
                // After the parts are loaded, the thread runs the collector and waits 1500 ms
                // before reading the sheets; an interrupt only cuts this pause short.
                try {
                    System.gc();
                    Thread.sleep(1500);
                } catch (Exception exception) {
                }
                // The sheets are loaded into SpriteManager's shared sheets and parts arrays, so
                // the scene entered next draws from them.
                SpriteSheet.loadSheets("/uires.bin", new int[]{
                        0, 3, 4, 6, 14
                }, SpriteManager.sheets, SpriteManager.parts);
                SceneController.enterScene(SceneController.getPendingScene());
                break;

            case 1:
                SpriteManager.loadParts(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14, 15, 16, 17
                });
                try {
                    System.gc();
                    Thread.sleep(1500);
                } catch (Exception exception1) {
                }
                SpriteSheet.loadSheets("/uires.bin", new int[]{
                        4, 0, 7
                }, SpriteManager.sheets, SpriteManager.parts);
                SceneController.enterScene(SceneController.getPendingScene());
                break;

            case 3:
                SpriteManager.loadParts(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14, 15, 16, 17
                });
                try {
                    System.gc();
                    Thread.sleep(1500);
                } catch (Exception exception2) {
                }
                SpriteSheet.loadSheets("/uires.bin", new int[]{
                        0, 5, 8, 9, 10, 11, 12, 13, 15, 16
                }, SpriteManager.sheets, SpriteManager.parts);
                SceneController.enterScene(SceneController.getPendingScene());
                break;

            case 15:
                SpriteManager.loadParts(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14, 15, 16, 17
                });
                try {
                    System.gc();
                    Thread.sleep(1500);
                } catch (Exception exception3) {
                }
                SpriteSheet.loadSheets("/uires.bin", new int[]{
                        0, 2
                }, SpriteManager.sheets, SpriteManager.parts);
                SceneController.enterScene(SceneController.getPendingScene());
                break;

            case 16:
                SpriteManager.loadParts(new int[]{
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        10, 11, 12, 13, 14, 15, 16, 17
                });
                try {
                    System.gc();
                    Thread.sleep(1500);
                } catch (Exception exception4) {
                }
                SpriteSheet.loadSheets("/uires.bin", new int[]{
                        0, 1, 3, 14, 8, 9, 10, 11, 12, 13,
                        15, 16, 17
                }, SpriteManager.sheets, SpriteManager.parts);
                // The game is reset after all its sheets are loaded and before scene 16 is
                // entered.
                DoudizhuCanvas.getInstance().game.reset();
                SceneController.enterScene(SceneController.getPendingScene());
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            // For these numbers the canvas stays in state 12 and no scene is entered.
            default:
                break;
        }
        DoudizhuCanvas.getInstance().introDone = true;
    }
}
