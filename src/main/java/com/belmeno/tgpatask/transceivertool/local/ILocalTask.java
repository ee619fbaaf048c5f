/*
 * Contract for device-side tasks: checkParam inspects a parameter map, and exceuteLocalTask runs a
 * task with its uuid and callback; both return int codes.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/** A task the game asks the module to run on the device. */
public interface ILocalTask {
    int exceuteLocalTask(LocalTaskParam taskParam, String aTaskUuid, VmpCallback aCallback);

    int checkParam(HashMap<String, String> aTaskParam);
}
