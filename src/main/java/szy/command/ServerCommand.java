/*
 * Builds the XML command strings sent to the servers and turns reply maps into Java objects, with
 * byte and string helpers beside them. Each build method fills a HashMap with a commandname and
 * its fields. buildXmlCommand then adds a commandid, taken from the caller's sequence or from the
 * Session singleton's nextSequence, plus a commandtype chosen from CommandMode, and hands the map
 * to XmlTool.xmlEncoder. The list parsers read several comma-terminated strings from one reply map
 * and walk them in step, taking one entry from each per node or camera. The getters read an
 * instance that parseLoginReply fills; apart from the Session sequence, the static methods share
 * no state.
 */
package szy.command;

import com.shenzhouying.dom4jXml.XmlTool;
import com.elraro.sdk.CameraLiveState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import app.dataserver.PasswordCodec;
import node.utility.NodeSnapshot;
import node.utility.Session;

public class ServerCommand
{
    private int result = 0;

    private String userId;

    private String clubName;

    private String moduleIdList;

    private String moduleNameList;

    private String keepLiveTime;

    /**
     * Starts as "0", but parseLoginReply replaces it with the reply's maxonlinenum string, which
     * is null when that key is absent.
     */
    private String maxOnlineNum = "0";

    /**
     * 在某二进制数组中找到一个字符串的位置
     */
    public static int indexOfBytes(String src, byte[] dest)
    {
        // For each start index, this counts how many bytes of src, encoded in the platform default
        // charset, match dest from there; positions past the end of dest count as misses, so a
        // match cannot run over the end. For src "AB" in bytes 41 41 42, index 0 scores 1 and
        // index 1 scores 2, so 1 is returned. An empty src returns 0 for a non-empty dest, and an
        // empty dest gives -1.
        int temp, len, index;
        for (index = 0; index < dest.length; index++)
        {
            len = 0;
            for (int icount = 0; icount < src.getBytes().length; icount++)
            {
                temp = index + icount;
                if (temp < dest.length && dest[temp] == src.getBytes()[icount])
                {
                    len++;
                }
            }
            if (len == src.getBytes().length)
                return index;
        }
        return -1;
    }

    public static int readInt32(byte[] data, int start)
    {
        // Fewer than four bytes from start returns -1; a negative start passes this check and then
        // throws ArrayIndexOutOfBoundsException.
        if (data.length < start + 4)
        {
            return -1;
        }

        int r = 0;
        // data[start] is the low byte: bytes 01 00 00 00 give 1, and 00 00 00 80 give
        // Integer.MIN_VALUE because the top byte lands in the sign bit. Masking with 0xFF stops a
        // negative byte from sign-extending over the higher bytes.
        for (int i = start + 3; i >= start; i--)
        {
            r |= (data[i] & 0xFF) << ((i - start) << 3);
        }

        return r;
    }

    /**
     * @param data
     * @param offset
     *            计算机处理的开始位置
     * @param length
     *            要转化的字节长度
     * @param littleEndian
     *            为 true 时低位字节在前，否则高位字节在前
     * @return 转化结果，数组长度不符合时返回-1
     */
    public static long readUnsignedLong(byte[] data, int offset, int length,
            Boolean littleEndian)
    {
        int addLl = 0;
        // A null array, or fewer than offset + length bytes, returns -1 without reading anything;
        // a length of 0 returns 0.
        if (data == null || data.length < (length + offset))
            return -1;// 表示要转化的数组长度不符合
        long r = 0;
        // With littleEndian true, data[offset] is the low byte. Otherwise the index is mirrored inside
        // the range, so data[offset] becomes the high byte. For bytes 01 02, true gives 0x0201 =
        // 513 and false gives 0x0102 = 258. A length of 8 with the top bit set comes out negative.
        // Above 8 the shift wraps, since Java uses only the low six bits of a long shift count. A
        // null littleEndian throws on unboxing.
        for (int i = offset + length - 1; i >= offset; i--)
        {
            if (littleEndian)
            {
                // Adding 256 to a negative byte gives its unsigned value, so (byte) 0xFF, which is
                // -1, becomes 255.
                addLl = (data[i] >= 0 ? data[i] : data[i] + 256);
            } else
            {
                // The mirrored index walks the range in reverse: for offset 2 and length 3, i = 4
                // reads data[2] and i = 2 reads data[4].
                addLl = (data[length - 1 + offset * 2 - i] >= 0 ? data[length - 1
                        + offset * 2 - i]
                        : data[length - 1 + offset * 2 - i] + 256);
            }
            r += ((long) addLl) << ((i - offset) << 3);
        }
        return r;
    }

    /**
     * 组织带摄像头ID列表的指令1302
     */
    public static String buildCameraStateCommand(int camstateid,
            ArrayList camerastateidlist)
    {
        // Each id is followed by a comma, so ["7", "9"] becomes "7,9,", and a null or empty list
        // sends an empty cameraidlist. Non-String elements throw ClassCastException.
        String cameraidvalue = "";
        if (camerastateidlist != null)
        {
            Iterator iterator = camerastateidlist.iterator();
            while (iterator.hasNext())
            {
                cameraidvalue = cameraidvalue + (String) iterator.next();
                cameraidvalue = cameraidvalue + ",";
            }
        }
        HashMap xmlvalues = new HashMap();
        xmlvalues.put("commandname", "1302");
        xmlvalues.put("cameraidlist", cameraidvalue);
        // camstateid acts as the sequence: a positive value becomes the commandid, and any other
        // value draws the next session number.
        return ServerCommand.buildXmlCommand(xmlvalues, CommandMode.VIEW_CS,
                camstateid);
    }

    public static String reverseString(String source)
    {
        String returnstr = "";
        // Reverses by UTF-16 char, so "abc" gives "cba" and a surrogate pair comes out with its
        // halves swapped; a null source throws NullPointerException.
        for (int i = source.length() - 1; i >= 0; i--)
        {
            returnstr = returnstr + source.charAt(i);
        }
        return returnstr;
    }

    public static String buildProcessCommand(String sxtid, String sockidnum,
            String processid, String type, String value)
    {
        HashMap xmlvalues = new HashMap();
        xmlvalues.put("commandname", "138");
        xmlvalues.put("sxtid", sxtid);
        xmlvalues.put("sockidnum", sockidnum);
        xmlvalues.put("processid", processid);
        xmlvalues.put("type", type);
        xmlvalues.put("param", value);

        // The command is always sent as Cap-CS, and a sequence of -1 makes buildXmlCommand take
        // the commandid from the session.
        return ServerCommand.buildXmlCommand(xmlvalues, CommandMode.CAP_CS, -1);
    }

    /**
     * 创建登陆指令的XML，2007指令
     */
    public static String buildLoginCommand(ArrayList cameraIDs,
            int sequence, String userName, String password)
    {
        // Ids are joined with "&" after each one, so ["A", "B"] gives "A&B&"; a null list gives an
        // empty cameraidlist.
        String temp = "";
        if (cameraIDs != null)
        {
            for (int i = 0; i < cameraIDs.size(); i++)
            {
                temp = temp + (String) cameraIDs.get(i);
                temp = temp + "&";
            }
        }

        HashMap xmlvalues = new HashMap();
        xmlvalues.put("commandname", "2007");
        xmlvalues.put("username", userName);
        // The plain password never enters the map; only the string returned by
        // PasswordCodec.encode is sent.
        xmlvalues.put("password", PasswordCodec.encode(password));
        xmlvalues.put("cameraidlist", temp);
        xmlvalues.put("devtype", "5");

        // A positive sequence becomes this command's commandid.
        return buildXmlCommand(xmlvalues, CommandMode.VIEW_CS, sequence);
    }

    /**
     * 在指令中加入序号和类型
     */
    public static String buildXmlCommand(Map value, int comtype,
            int sequence)
    {
        // This writes into the caller's map, so the map passed in gains commandid and commandtype
        // entries. A sequence of 12 gives commandid "12", while 0 or -1 takes
        // Session.getInstance().nextSequence().
        if (sequence > 0)
        {
            value.put("commandid", sequence + "");
        } else
        {
            value.put("commandid", "" + Session.getInstance()
                    .nextSequence());
        }

        String commandType = "View-CS";

        // Any comtype other than the three CommandMode values adds no commandtype entry to the
        // map.
        if (comtype == CommandMode.VIEW_CS)
        {
            commandType = "View-CS";
            value.put("commandtype", commandType);
        } else if (comtype == CommandMode.VIEW_MATER)
        {
            commandType = "View-Mater";
            value.put("commandtype", commandType);
        } else if (comtype == CommandMode.CAP_CS)
        {
            commandType = "Cap-CS";
            value.put("commandtype", commandType);
        }

        // The finished map is passed to XmlTool.xmlEncoder, and its string is returned unchanged.
        return XmlTool.xmlEncoder(value);
    }

    /**
     * 解析登陆指令并返回实例
     */
    public static ServerCommand parseLoginReply(Map map)
    {
        // Unlike ConnectResponse, result is not guarded: a missing or non-numeric value throws
        // NumberFormatException out of this method. Only result, userid, clubname, moduleidlist,
        // modulenamelist, keeplivetime and maxonlinenum are kept on the returned instance.
        ServerCommand servercommand = new ServerCommand();

        servercommand.result = Integer.valueOf((String) map.get("result"));
        String usertype = (String) map.get("usertype");
        servercommand.userId = (String) map.get("userid");
        servercommand.clubName = (String) map.get("clubname");
        String updateip = (String) map.get("updateip");
        String versionid = (String) map.get("versionid");
        String versionname = (String) map.get("versionname");
        servercommand.moduleIdList = (String) map.get("moduleidlist");
        servercommand.moduleNameList = (String) map.get("modulenamelist");
        String rolevalue = (String) map.get("rolevalue");
        String imagename = (String) map.get("imagename");
        String companyname = (String) map.get("companyname");
        String downloadmsg = (String) map.get("downloadmsg");
        servercommand.keepLiveTime = (String) map.get("keeplivetime");
        String nowversion = (String) map.get("nowversion");
        String msg = (String) map.get("msg");
        servercommand.maxOnlineNum = (String) map.get("maxonlinenum");
        String oemurlname = (String) map.get("oemurlname");
        String oemupdateip = (String) map.get("oemupdateip");
        String smsmsg = (String) map.get("smsmsg");
        return servercommand;
    }

    /**
     * 把long的低4个字节按低位在前转成字节数组
     */
    public static byte[] longToBytes(long data)
    {
        // The upper 32 bits are dropped: 0x01020304 gives bytes 04 03 02 01, and 0x100000001L
        // gives 01 00 00 00. readInt32 with start 0 reads such an array back to the int value.
        byte writeBuffer[] = new byte[4];

        for (int ix = 0; ix < 4; ++ix)
        {
            int offset = ix << 3;
            writeBuffer[ix] = (byte)((data >> offset) & 0xFF);
        }

        return writeBuffer;
    }

    /**
     * 组织获取节点列表的指令1002
     */
    public static String buildNodeListCommand(String nodeid, int sequence)
    {
        HashMap xmlvalues = new HashMap();
        xmlvalues.put("commandname", "1002");
        // userid comes from the Session singleton's address, so the session must hold it before
        // this command is built. A positive sequence is used as the commandid; otherwise the
        // session supplies one.
        xmlvalues.put("userid", Session.getInstance().getAddress());
        xmlvalues.put("nodeid", nodeid);
        return ServerCommand.buildXmlCommand(xmlvalues, CommandMode.VIEW_CS,
                sequence);
    }

    /**
     * 心跳指令：View-CS 的1029，或 Cap-CS 的9999
     */
    public static String buildHeartbeatCommand(boolean toControlServer)
    {
        HashMap xmlvalues = new HashMap();
        int comtype;
        if (toControlServer)
        {
            xmlvalues.put("commandname", "1029");
            comtype = CommandMode.VIEW_CS;
        } else
        {
            xmlvalues.put("commandname", "9999");
            comtype = CommandMode.CAP_CS;
        }

        // Both heartbeat commands draw a fresh commandid from the session.
        return ServerCommand.buildXmlCommand(xmlvalues, comtype, -1);
    }

    /**
     * 返回节点列表指令
     */
    public static LinkedList parseNodeList(Map map)
    {
        // Every list holds comma-terminated entries aligned by position, so the nth entry of each
        // belongs to the nth node. For nodeidlist "10,20," and nodenamelist "A,B," two snapshots
        // come out: 10/A and 20/B.
        LinkedList arraydatain = new LinkedList();
        String nodeidlist = (String) map.get("nodeidlist");
        String nodenamelist = (String) map.get("nodenamelist");
        String parentidlist = (String) map.get("parentidlist");
        String activelist = (String) map.get("activelist");
        String camcountlist = (String) map.get("subcameracountlist");
        String countlist = (String) map.get("subnodecountlist");

        // Without nodeidlist, an empty list is returned and the other lists are ignored.
        if (nodeidlist == null)
            return arraydatain;

        int searchposition = nodeidlist.indexOf(",");
        // The loop stops when no comma is left or when the id before it is empty. Text after the
        // last comma is not read, so "10,20" yields only node 10, and a list starting with a comma
        // yields nothing.
        while (searchposition > 0)
        {
            NodeSnapshot nodeSnapshot = new NodeSnapshot();
            try
            {
                nodeSnapshot.setsNodeId(nodeidlist.substring(0, searchposition));
                nodeidlist = nodeidlist.substring(searchposition + 1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Each optional list gives up one entry per node; a missing comma or a bad number is
            // caught and printed, and that field is left unset.
            if (nodenamelist != null)
            {
                try
                {
                    int tempsearch = nodenamelist.indexOf(",");
                    nodeSnapshot
                            .setsNodeName(nodenamelist.substring(0, tempsearch));
                    nodenamelist = nodenamelist.substring(tempsearch+1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (parentidlist != null)
            {
                try
                {

                    int tempsearch1 = parentidlist.indexOf(",");
                    nodeSnapshot.setsParentId(parentidlist.substring(0,
                            tempsearch1));
                    parentidlist = parentidlist.substring(tempsearch1 + 1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (activelist != null)
            {
                try
                {
                    int tempsearch1 = activelist.indexOf(",");
                    // Only values above 0 call setbAlive(true); 0 or a negative value leaves the
                    // snapshot's own default.
                    if (Integer.valueOf(activelist.substring(0, tempsearch1)) > 0)
                        nodeSnapshot.setbAlive(true);
                    activelist = activelist.substring(tempsearch1+1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (countlist != null)
            {
                try
                {
                    int tempsearch1 = countlist.indexOf(",");
                    nodeSnapshot.setnJieDianCount(Integer.valueOf(countlist
                            .substring(0, tempsearch1)));
                    countlist = countlist.substring(tempsearch1 + 1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (camcountlist != null)
            {
                try
                {
                    int tempsearch1 = camcountlist.indexOf(",");
                    nodeSnapshot.setnSxtCount(Integer.valueOf(camcountlist
                            .substring(0, tempsearch1)));
                    camcountlist = camcountlist.substring(tempsearch1 + 1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            nodeSnapshot.setbSxtNode(false);//用false 来说明这个是节点
            arraydatain.add(nodeSnapshot);

            searchposition = nodeidlist.indexOf(",");
        }
        return arraydatain;
    }

    /**
     * 返回摄像头列表
     */
    public static LinkedList parseCameraList(Map map)
    {
        LinkedList arraydatain = new LinkedList();
        String nodeidlist = (String) map.get("cameraidlist");
        String nodenamelist = (String) map.get("cameranamelist");
        String parentidlist = (String) map.get("parentnodeidlist");
        String inalarmlist = (String) map.get("attermlist");
        String activelist = (String) map.get("activelist");
        String ptzflaglist = (String) map.get("ptzflaglist");
        String serverip = (String) map.get("serveriplist");
        String serverport = (String) map.get("serverportlist");
        String openmoved = (String) map.get("alarmflaglist");
        String picclaritylist = (String) map.get("claritylist");
        String supportpicclaritylist = (String) map.get("supportclaritylist");
        try
        {
            // This walks the same kind of comma-terminated, position-aligned lists as
            // parseNodeList, but for cameras, with the whole loop inside one try. A missing
            // cameraidlist therefore throws NullPointerException at this indexOf, which is caught,
            // and an empty list is returned.
            int searchposition = nodeidlist.indexOf(",");
            while (searchposition > 0)
            {
                NodeSnapshot device = new NodeSnapshot();
                try
                {

                    device.setsNodeId(nodeidlist.substring(0, searchposition));

                    nodeidlist = nodeidlist.substring(searchposition + 1);
                } catch (Exception e)
                {
                    e.printStackTrace();

                }
                if (nodenamelist != null)
                {
                    try
                    {
                        int tempsearch = nodenamelist.indexOf(",");
                        device.setsNodeName(nodenamelist
                                .substring(0, tempsearch));
                        nodenamelist = nodenamelist.substring(tempsearch + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (parentidlist != null)
                {
                    try
                    {

                        int tempsearch1 = parentidlist.indexOf(",");

                        device.setsParentId(parentidlist.substring(0, tempsearch1));

                        parentidlist = parentidlist.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (inalarmlist != null)
                {
                    try
                    {
                        int tempsearch1 = inalarmlist.indexOf(",");
                        // Any nonzero attermlist value gives true; only 0 gives false.
                        device.setbAtTerm(Integer.valueOf(inalarmlist.substring(
                                0, tempsearch1)) == 0 ? false : true);
                        inalarmlist = inalarmlist.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (activelist != null)
                {
                    try
                    {
                        int tempsearch1 = activelist.indexOf(",");
                        if (Integer.valueOf(activelist.substring(0, tempsearch1)) > 0)
                            device.setbAlive(true);
                        activelist = activelist.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (ptzflaglist != null)
                {
                    try
                    {
                        int tempsearch1 = ptzflaglist.indexOf(",");
                        // Values above 0 call setbCloudDev(true); other values leave it unset.
                        if (Integer.valueOf(ptzflaglist.substring(0, tempsearch1)) > 0)
                            device.setbCloudDev(true);
                        ptzflaglist = ptzflaglist.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (serverip != null)
                {
                    try
                    {
                        int tempsearch1 = serverip.indexOf(",");
                        // The serveriplist entry is stored through setTag, and the matching
                        // serverportlist entry goes through setCount as an integer.
                        device.setTag(serverip.substring(0, tempsearch1));
                        serverip = serverip.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (serverport != null)
                {
                    try
                    {
                        int tempsearch1 = serverport.indexOf(",");
                        device.setCount(Integer.valueOf(serverport.substring(0,
                                tempsearch1)));
                        serverport = serverport.substring(tempsearch1 + 1);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (openmoved != null)
                {
                    try
                    {
                        int tempsearch1 = openmoved.indexOf(",");
                        // Only exactly 1 counts as true, so 2 gives false here, unlike the nonzero
                        // test used for attermlist.
                        device.setbAlarmSatas(Integer.valueOf(openmoved
                                .substring(0, tempsearch1)) == 1 ?true:false);
                        openmoved = openmoved.substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (picclaritylist != null)
                {
                    try
                    {
                        int tempsearch1 = picclaritylist.indexOf(",");
                        device.setnClaritylist(Integer.valueOf(picclaritylist
                                .substring(0, tempsearch1)));
                        picclaritylist = picclaritylist.substring(tempsearch1 + 1);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (supportpicclaritylist != null)
                {
                    try
                    {
                        int tempsearch1 = supportpicclaritylist.indexOf(",");
                        // Each comma entry is itself split on "&", for example "1&3" for one
                        // camera.
                        String[] claritylist = supportpicclaritylist.substring(0,
                                tempsearch1).split("&");
                        String claritystr = null;
                        int returnvalue = 0;
                        // 每种支持的清晰度对应一个标志位
                        for (int m = 0, sum = claritylist.length; m < sum; m++)
                        {
                            claritystr = claritylist[m];
                            // Values 1, 2 and 3 set bits 0x1, 0x2 and 0x4, so "1&3" gives 5 and
                            // "1&2&3" gives 7; any other value is skipped.
                            if ("1".equals(claritystr))
                            {
                                returnvalue = returnvalue | 0x0001;
                            } else if ("2".equals(claritystr))
                            {
                                returnvalue = returnvalue | 0x0002;
                            } else if ("3".equals(claritystr))
                            {
                                returnvalue = returnvalue | 0x0004;
                            }
                        }
                        device.setnSupportclaritylist(returnvalue);

                        supportpicclaritylist = supportpicclaritylist
                                .substring(tempsearch1 + 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                //用true 来说明这个是设备列表
                device.setbSxtNode(true);
                arraydatain.add(device);
                searchposition = nodeidlist.indexOf(",");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return arraydatain;
    }

    /**
     * 获取设备（摄像头）的在线状态
     */
    public static ArrayList parseCameraLiveStates(Map map)
    {
        // Pairs each camera id with the integer at the same position in videoliveswitchlist, so
        // "5,6," and "1,0," give states 5/1 and 6/0.
        ArrayList cameraStateIds = new ArrayList();
        String cameraidlist = (String) map.get("cameraidlist");
        String videoliveswitchlist = (String) map.get("videoliveswitchlist");

        // A missing cameraidlist throws NullPointerException out of this method, since nothing
        // here checks it for null.
        int searchposition = cameraidlist.indexOf(",");
        while (searchposition > 0)
        {

            CameraLiveState cameraState = new CameraLiveState();
            try
            {

                cameraState.setCameraid(cameraidlist.substring(0,
                        searchposition));

                cameraidlist = cameraidlist.substring(searchposition + 1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (videoliveswitchlist != null)
            {
                try
                {
                    // A bad or comma-less state entry is caught and printed, and the
                    // CameraLiveState is still added without that state set.
                    int tempsearch1 = videoliveswitchlist.indexOf(",");
                    cameraState.setLivestate(Integer.valueOf(videoliveswitchlist
                            .substring(0, tempsearch1)));
                    videoliveswitchlist = videoliveswitchlist
                            .substring(tempsearch1 + 1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            cameraStateIds.add(cameraState);

            searchposition = cameraidlist.indexOf(",");
        }
        return cameraStateIds;
    }

    public final String getMaxOnlineNum()
    {
        // Holds the reply's raw string, not a number.
        return maxOnlineNum;
    }

    public final int getResult()
    {
        // 0 until parseLoginReply sets it from the reply.
        return result;
    }

    public final String getUserId()
    {
        return userId;
    }

    public final String getClubName()
    {
        return clubName;
    }

    public final String getModuleIdList()
    {
        return moduleIdList;
    }

    public final String getModuleNameList()
    {
        return moduleNameList;
    }

    public final String getKeepLiveTime()
    {
        // Returned as the reply's raw keeplivetime string, with no conversion.
        return keepLiveTime;
    }
}
