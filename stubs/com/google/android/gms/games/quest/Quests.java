// Stand-in for Play Games' Quests API. The game's quests are the stand-in's own console setup
// below; each has one milestone: its event's count since the player accepted it reaching the
// target. An open quest can be accepted; the event moves it on; reaching the target completes it
// and tells the player's QuestUpdateListeners; the milestone's reward can then be claimed once.
// A selector picks quests by their state (Quest.STATE_*); SELECT_ALL_QUESTS selects them all. Every quest ends
// at the same time, so each sort order gives the console's order.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Quests {
    public static final int[] SELECT_ALL_QUESTS = {Quest.STATE_OPEN, Quest.STATE_ACCEPTED, Quest.STATE_COMPLETED};
    private static final int STATUS_QUEST_NOT_OPEN = 8001;

    /** The quests as set up in the console: id, name, description, event id, target. */
    private static final String[][] CONSOLE = {
        {"quest-1", "Quest 1", "Raise event-1 3 times.", "event-1", "3"},
        {"quest-2", "Quest 2", "Raise event-2 10 times.", "event-2", "10"},
    };
    private static final long END = System.currentTimeMillis() + 7 * 86400000L;

    public interface AcceptQuestResult extends Result {
        Quest getQuest();
    }

    public interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }

    /** "player id/quest id" -> {state, progress, claimed (0/1)}. */
    private final Map<String, long[]> progress = new HashMap<String, long[]>();
    /** Each listener with the client it was registered through; it hears while that client is connected. */
    private final Map<QuestUpdateListener, GoogleApiClient> listeners = new LinkedHashMap<QuestUpdateListener, GoogleApiClient>();

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        return Games.screen(client, "QUESTS").putExtra("com.google.android.gms.games.QUEST_SELECTORS", questSelectors);
    }

    public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId) {
        String player = Games.player(client).getPlayerId();
        String[] setup = setup(questId);
        long[] mine = setup == null ? null : state(player, setup);
        final Quest quest;
        if (mine != null && mine[0] == Quest.STATE_OPEN) {
            mine[0] = Quest.STATE_ACCEPTED;
            quest = quest(setup, mine);
        } else {
            quest = null;
        }
        return new PendingResult<AcceptQuestResult>(new AcceptQuestResult() {
            @Override
            public Status getStatus() {
                return new Status(quest != null ? CommonStatusCodes.SUCCESS : STATUS_QUEST_NOT_OPEN);
            }

            @Override
            public Quest getQuest() {
                return quest;
            }
        });
    }

    public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
        String player = Games.player(client).getPlayerId();
        List<Quest> list = new ArrayList<Quest>();
        for (String[] setup : CONSOLE) {
            long[] mine = state(player, setup);
            for (int selector : questSelectors) {
                if (selector == mine[0]) {
                    list.add(quest(setup, mine));
                    break;
                }
            }
        }
        final QuestBuffer quests = new QuestBuffer(list);
        return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public QuestBuffer getQuests() {
                return quests;
            }
        });
    }

    /** Claims a completed quest's milestone reward, once. */
    public void claim(GoogleApiClient client, String questId, String milestoneId) {
        String[] setup = setup(questId);
        long[] mine = setup == null ? null : state(Games.player(client).getPlayerId(), setup);
        if (mine != null && mine[0] == Quest.STATE_COMPLETED && milestoneId.equals(questId + "-m1")) {
            mine[2] = 1;
        }
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        Games.player(client);
        listeners.put(listener, client);
    }

    // The stand-in's own, for Events and for reading the records.

    /** Moves on the player's accepted quests that wait for the event; completes those that reach their target. */
    public void progress(final String player, String eventId, int amount) {
        for (String[] setup : CONSOLE) {
            final long[] mine = state(player, setup);
            if (setup[3].equals(eventId) && mine[0] == Quest.STATE_ACCEPTED) {
                mine[1] = Math.min(mine[1] + amount, Long.parseLong(setup[4]));
                if (mine[1] == Long.parseLong(setup[4])) {
                    mine[0] = Quest.STATE_COMPLETED;
                    final Quest completed = quest(setup, mine);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<QuestUpdateListener, GoogleApiClient> entry : new LinkedHashMap<QuestUpdateListener, GoogleApiClient>(listeners).entrySet()) {
                                if (entry.getValue().isConnected() && Games.player(entry.getValue()).getPlayerId().equals(player)) {
                                    entry.getKey().onQuestCompleted(completed);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /** Whether the signed-in player has claimed the quest's reward. */
    public boolean claimed(GoogleApiClient client, String questId) {
        return state(Games.player(client).getPlayerId(), setup(questId))[2] == 1;
    }

    private static String[] setup(String questId) {
        for (String[] setup : CONSOLE) {
            if (setup[0].equals(questId)) {
                return setup;
            }
        }
        return null;
    }

    private long[] state(String player, String[] setup) {
        String key = player + "/" + setup[0];
        if (!progress.containsKey(key)) {
            progress.put(key, new long[] {Quest.STATE_OPEN, 0, 0});
        }
        return progress.get(key);
    }

    private static Quest quest(String[] setup, long[] mine) {
        return new Quest(setup[0], setup[1], setup[2], (int) mine[0], END,
                new Milestone(setup[0] + "-m1", mine[1], Long.parseLong(setup[4])));
    }
}
