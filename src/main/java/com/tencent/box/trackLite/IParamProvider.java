/*
 * Supplies the host's current environment, room, match and tournament values.
 */
package com.tencent.box.trackLite;

/** The host's live values attached to every report. */
public interface IParamProvider {
    String getEnv();

    String getRoomID();

    String getMatchName();

    String getTournamentId();
}
