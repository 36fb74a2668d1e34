/*
 * Reads a playback reply from a key-value map into fixed fields through parsePlaybackResponse, and
 * the getters then return them unchanged. result and fsPort are parsed as integers; when a value
 * is missing or not numeric, the stack trace is printed and the field keeps its default of 0.
 * Every other field holds the map's string as it is, or null for an absent key. The raw map and
 * the type value are also written to the Android debug log.
 */
package szy.command;

import android.util.Log;

import java.util.Map;

public final class PlaybackResponse
{
    private int result;

    private String fileExistNum;

    private String sxtId;

    private String fsIp;

    private int fsPort;

    private String sockIdNum;

    private String processId;

    private String type;

    public static PlaybackResponse parsePlaybackResponse(Map map)
    {

        PlaybackResponse response = new PlaybackResponse();

        // Logging the whole map writes every reply value to the debug log output.
        Log.d("1234", "pbinfo" + map);
        try
        {
            response.result = Integer.parseInt((String) map.get("result"));
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        response.fileExistNum = (String) map.get("fileexistnum");
        String firstlen = (String) map.get("firstfilelen");
        response.sxtId = (String) map.get("sxtid");
        response.fsIp = (String) map.get("fsip");
        try
        {
            response.fsPort = Integer.parseInt((String) map.get("fsport"));
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        response.sockIdNum = (String) map.get("sockidnum");
        response.processId = (String) map.get("processid");

        Log.d("wm", "旧版我是王明  ：   type " + (String) map.get("type"));
        response.type = (String) map.get("type");

        return response;
    }

    public final String getType() {
        return type;
    }

    public final int getResult()
    {
        return result;
    }

    public final String getFileExistNum()
    {
        return fileExistNum;
    }

    public final String getSxtId()
    {
        return sxtId;
    }

    public final String getFsIp()
    {
        return fsIp;
    }

    public final int getFsPort()
    {
        return fsPort;
    }

    public final String getSockIdNum()
    {
        return sockIdNum;
    }

    public final String getProcessId()
    {
        return processId;
    }

}
