/*
 * Holds a flag and two immutable integers alongside a SoundPlayer built from the given session and
 * options, with the fixed value 2 passed to the parent constructor.
 */
package app.model;

import player.SoundPlayer;

import options.Option;

import session.Session;

public final class ItemList extends SoundPlayer {

    public final boolean flag;
    public final int primaryValue;
    public final int secondaryValue;

    public ItemList(Session dataOut, Option[] options, boolean flag, int primaryValue, int secondaryValue) {

        super(dataOut, 2, options);

        this.flag = flag;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }
}
