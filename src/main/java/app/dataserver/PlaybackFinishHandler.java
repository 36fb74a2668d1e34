/*
 * Turns a finish notice into an empty message 159 on the owner's Handler, if one is set.
 */
package app.dataserver;

final class PlaybackFinishHandler implements FinishListener {
	private PlaybackSession owner;

	PlaybackFinishHandler(PlaybackSession owner) {
		this.owner = owner;
	}

	@Override
	public final void onFinish() {
		if (this.owner.mHandler != null) {
			this.owner.mHandler.sendEmptyMessage(159);
		}
	}
}
