/*
 * Serializes one save record with DataOutputStream; readState must read fields in exactly the
 * order writeState writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData {

    public int stageIndex;
    public int bestScore;
    public int coins;
    public int kills;
    public String playerName;
    public int playTime;

    public void writeState(DataOutputStream out) throws IOException {
        out.writeInt(stageIndex);
        out.writeInt(bestScore);
        out.writeInt(coins);
        out.writeInt(kills);
        // playTime comes before playerName in the stream, unlike the field order, so both methods
        // must change together.
        out.writeInt(playTime);
        out.writeUTF(playerName);
    }

    public void readState(DataInputStream in) throws IOException {
        stageIndex = in.readInt();
        bestScore = in.readInt();
        coins = in.readInt();
        kills = in.readInt();
        playTime = in.readInt();
        playerName = in.readUTF();
    }
}
