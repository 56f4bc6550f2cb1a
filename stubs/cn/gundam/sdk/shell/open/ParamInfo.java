/* Stand-in for the UC game SDK (sign-in, exit). */
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    int gameId;
    UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
