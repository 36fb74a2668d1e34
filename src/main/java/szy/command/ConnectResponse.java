/*
 * Holds a connect reply read by parseConnectResponse from a key-value map. result and port are
 * parsed as integers and fall back to 0, with the stack trace printed, when the value is missing
 * or not numeric, while ip and msg are taken from the map as they are.
 */
package szy.command;

import java.util.Map;

/**
 * <p>
 * 解析服务器返回的 result、ip、port 和 msg。
 * </p>
 */
public final class ConnectResponse
{
    private int result;

    private String ip;

    private int port;

    private String msg = "";

    public static ConnectResponse parseConnectResponse(Map map)
    {
        ConnectResponse response = new ConnectResponse();

        try
        {
            response.result = Integer.parseInt((String) map.get("result"));
        } catch (NumberFormatException e)
        {
            response.result = 0;
            e.printStackTrace();
        }
        response.ip = (String) map.get("ip");
        try
        {
            response.port = Integer.parseInt((String) map.get("port"));
        } catch (NumberFormatException e)
        {
            response.port = 0;
            e.printStackTrace();
        }
        // msg becomes null when the key is absent, replacing the "" default.
        response.msg = (String) map.get("msg");

        return response;
    }

    public final int getPort()
    {
        return port;
    }

    public final int getResult()
    {
        return result;
    }

    public final String getIp()
    {
        return ip;
    }

    public final String getMsg()
    {
        return msg;
    }
}
