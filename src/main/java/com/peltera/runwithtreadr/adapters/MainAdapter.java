/*
 * Drives one RecyclerView that shows a mixed list of cards, runs, tips, stretches and promotions.
 * getItemViewType maps each item in the shared list to a view-type constant by its class,
 * onCreateViewHolder inflates the matching layout and holder for that constant, and
 * onBindViewHolder casts the item back and hands it to that holder's loadFields. Holders that host
 * lists also receive one shared view pool, the listener and a saved-state array. On the history
 * page each run row is also given an entry from a separately set RunHistory list. The adapter
 * removes saved runs itself, writing the change through TreadrDatabase and showing a no-data view
 * when the list empties, while every database callback it implements is left empty.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.CaloriesCard;
import com.peltera.runwithtreadr.data.DefaultRunsCard;
import com.peltera.runwithtreadr.data.DistanceCard;
import com.peltera.runwithtreadr.data.FavRunsCard;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.HeartRateCard;
import com.peltera.runwithtreadr.data.LastRunCard;
import com.peltera.runwithtreadr.data.MonthlyStatsCard;
import com.peltera.runwithtreadr.data.MyRunsCard;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.PostStretchesCard;
import com.peltera.runwithtreadr.data.PreStretchesCard;
import com.peltera.runwithtreadr.data.PromoCodeCard;
import com.peltera.runwithtreadr.data.RandomMessageCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.SharedRunsCard;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.StepsCard;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.TipsCard;
import com.peltera.runwithtreadr.data.TreadRize;
import com.peltera.runwithtreadr.data.UpgradePremium;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.UserInfoCard;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.data.WeeklyStatsCard;
import com.peltera.runwithtreadr.data.YearlyStatsCard;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.viewholders.CaloriesCardViewHolder;
import com.peltera.runwithtreadr.viewholders.DefaultRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.DistanceCardViewHolder;
import com.peltera.runwithtreadr.viewholders.FavRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.FreeVoiceCardViewHolder;
import com.peltera.runwithtreadr.viewholders.HeartRateCardViewHolder;
import com.peltera.runwithtreadr.viewholders.LastRunCardViewHolder;
import com.peltera.runwithtreadr.viewholders.MonthlyStatsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.MyRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.NewsViewHolder;
import com.peltera.runwithtreadr.viewholders.PostStretchesCardViewHolder;
import com.peltera.runwithtreadr.viewholders.PreStretchesCardViewHolder;
import com.peltera.runwithtreadr.viewholders.PromoCodeCardViewHolder;
import com.peltera.runwithtreadr.viewholders.RandomMessageCardViewHolder;
import com.peltera.runwithtreadr.viewholders.RunViewHolder;
import com.peltera.runwithtreadr.viewholders.SaleViewHolder;
import com.peltera.runwithtreadr.viewholders.SharedRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.SpacerViewHolder;
import com.peltera.runwithtreadr.viewholders.StepsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.StretchCardViewHolder;
import com.peltera.runwithtreadr.viewholders.TipCardViewHolder;
import com.peltera.runwithtreadr.viewholders.TipsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.TreadRizeViewHolder;
import com.peltera.runwithtreadr.viewholders.UpgradePremiumViewHolder;
import com.peltera.runwithtreadr.viewholders.UserInfoCardViewHolder;
import com.peltera.runwithtreadr.viewholders.WeeklyStatsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.YearlyStatsCardViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The holder type is the base ViewHolder so one adapter can return any card holder. The database
 * listener interface is implemented so the adapter can pass itself to TreadrDatabase in
 * removeMyRunItem.
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements TreadrDatabase.OnTreadrDatabaseListener {

    /**
     * Public, but in this class it is read only when binding News rows; other holders get the
     * activity instead.
     */
    public Context context;
    /**
     * Supplies the voice list, the user and run deletion, and is handed to most holders when they
     * bind.
     */
    private MainActivity activity;
    /**
     * The caller's own list instance, stored without copying; removeMyRunItem shrinks it in place,
     * so the caller sees the removal, and any change made from outside needs a matching notify
     * call.
     */
    private final List<Object> arrayList;
    private OnMainAdapterListener listener;
    /**
     * Saved states keyed by int, passed unchanged to the holders that host lists; this class never
     * reads or writes entries itself.
     */
    private SparseArray<Parcelable> stateArray;
    /**
     * Built once per adapter and given to every holder that takes a pool, so any RecyclerViews
     * they attach it to draw from one shared set of recycled views.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Optional; it is only ever made visible here, never hidden again.
     */
    private View noDataView;
    private final String TAG = "MainAdapter";
    /**
     * Chooses per-page behaviour when binding run rows; the -1 default is always replaced by the
     * constructor argument.
     */
    private int page = -1;

    /**
     * Null until setRunHistoryList is called, and read only when a run row is bound on the history
     * page.
     */
    private List<RunHistory> runHistoryList;

    /**
     * Nothing is bound until the RecyclerView requests holders, so setNoDataView and
     * setRunHistoryList may be called after construction but must come before the rows that depend
     * on them are bound.
     */
    public MainAdapter(Context context, MainActivity activity, List<Object> arrayList, OnMainAdapterListener listener, SparseArray<Parcelable> stateArray, int page) {
        this.context = context;
        this.activity = activity;
        this.arrayList = arrayList;
        this.listener = listener;
        this.stateArray = stateArray;
        viewPool = new RecyclerView.RecycledViewPool();
        this.page = page;
    }

    /**
     * Turns a constant from getItemViewType into a freshly inflated holder. Each branch inflates
     * with attachToRoot false so the parent's layout params apply while RecyclerView does the
     * attaching itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Spacer rows use their own layout and holder; getItemViewType also falls back to this
        // type for items of any unlisted class.
        if (viewType == Constants.CARD_SPACER){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.spacer, parent, false);
            return new SpacerViewHolder(v);
        } else if (viewType == Constants.CARD_USER_INFO){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_profile, parent, false);
           return new UserInfoCardViewHolder(v);
        } else if (viewType == Constants.CARD_RANDOM_MESSAGE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_random_message, parent, false);
            return new RandomMessageCardViewHolder(v);
        } else if (viewType == Constants.CARD_RUN){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_run, parent, false);
            return new RunViewHolder(v);
        } else if (viewType == Constants.CARD_MY_RUNS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_my_runs, parent, false);
            return new MyRunsCardViewHolder(v);
        } else if (viewType == Constants.CARD_FAV_RUNS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fav_runs, parent, false);
            return new FavRunsCardViewHolder(v);
        } else if (viewType == Constants.CARD_LAST_RUN){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_run, parent, false);
            return new LastRunCardViewHolder(v);
        } else if (viewType == Constants.CARD_DEFAULT_RUNS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_default_runs, parent, false);
            return new DefaultRunsCardViewHolder(v);
        } else if (viewType == Constants.CARD_SHARED_RUNS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_shared_runs, parent, false);
            return new SharedRunsCardViewHolder(v);
        } else if (viewType == Constants.CARD_STEPS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_steps, parent, false);
            return new StepsCardViewHolder(v);
        } else if (viewType == Constants.CARD_WEEKLY_STATS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_weekly_stats, parent, false);
            return new WeeklyStatsCardViewHolder(v);
        } else if (viewType == Constants.CARD_MONTHLY_STATS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_monthly_stats, parent, false);
            return new MonthlyStatsCardViewHolder(v);
        } else if (viewType == Constants.CARD_YEARLY_STATS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_yearly_stats, parent, false);
            return new YearlyStatsCardViewHolder(v);
        } else if (viewType == Constants.CARD_DISTANCE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_distance, parent, false);
            return new DistanceCardViewHolder(v);
        } else if (viewType == Constants.CARD_CALORIES){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_calories, parent, false);
            return new CaloriesCardViewHolder(v);
        } else if (viewType == Constants.CARD_HEART_RATE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_heart_rate, parent, false);
            return new HeartRateCardViewHolder(v);
        } else if (viewType == Constants.CARD_TREADRIZE) {
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_treadrize, parent, false);
            return new TreadRizeViewHolder(v);
        } else if (viewType == Constants.CARD_TIPS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tips, parent, false);
            return new TipsCardViewHolder(v);
        } else if (viewType == Constants.CARD_TIP){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tip, parent, false);
            return new TipCardViewHolder(v);
        } else if (viewType == Constants.CARD_STRETCHES_PRE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_stretches, parent, false);
            return new PreStretchesCardViewHolder(v, Constants.RUN_CARD_STRETCHES_PRE);
        } else if (viewType == Constants.CARD_STRETCHES_POST){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_stretches, parent, false);
            return new PostStretchesCardViewHolder(v, Constants.RUN_CARD_STRETCHES_POST);
        } else if (viewType == Constants.CARD_STRETCH){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_stretch, parent, false);
            return new StretchCardViewHolder(v);
        } else if (viewType == Constants.CARD_PROMO_CODE) {
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_promo_code, parent, false);
            return new PromoCodeCardViewHolder(v);
        } else if (viewType == Constants.CARD_UPGRADE_PREMIUM){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_upgrade_premium, parent, false);
            return new UpgradePremiumViewHolder(v);
        } else if (viewType == Constants.CARD_SALE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sale, parent, false);
            return new SaleViewHolder(v);
        } else if (viewType == Constants.CARD_FREE_VOICE){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_free_voice, parent, false);
            return new FreeVoiceCardViewHolder(v);
        } else if (viewType == Constants.CARD_NEWS){
            final View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news, parent, false);
            return new NewsViewHolder(v);
        } else {
            Log.d(TAG, "onCreateViewHolder: viewType: " + viewType);
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Picks a branch by the holder's class and casts the item at pos to the matching model. The
     * cast holds only because the holder was created from that same item's view type, so a new
     * card type needs a constant plus a branch here, in onCreateViewHolder and in getItemViewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        // Any exception while binding, including a ClassCastException from a mismatched item, is
        // printed and not rethrown, leaving the row with whatever the holder last showed; the
        // three catch clauses behave identically.
        try {
            if (holder instanceof SpacerViewHolder) {
                SpacerViewHolder viewHolder = (SpacerViewHolder) holder;
                // Spacers are the only rows bound without the activity.
                viewHolder.loadFields((Spacer) arrayList.get(pos));
            } else if (holder instanceof UserInfoCardViewHolder) {
                UserInfoCardViewHolder viewHolder = (UserInfoCardViewHolder) holder;
                viewHolder.loadFields(activity, (UserInfoCard) arrayList.get(pos));
            } else if (holder instanceof RandomMessageCardViewHolder) {
                RandomMessageCardViewHolder viewHolder = (RandomMessageCardViewHolder) holder;
                viewHolder.loadFields(activity, (RandomMessageCard) arrayList.get(pos));
            } else if (holder instanceof MyRunsCardViewHolder) {
                MyRunsCardViewHolder viewHolder = (MyRunsCardViewHolder) holder;
                // Cards that host lists get the shared pool, the listener and the state array
                // alongside their model.
                viewHolder.loadFields(activity, (MyRunsCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof FavRunsCardViewHolder) {
                FavRunsCardViewHolder viewHolder = (FavRunsCardViewHolder) holder;
                viewHolder.loadFields(activity, (FavRunsCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof LastRunCardViewHolder) {
                LastRunCardViewHolder viewHolder = (LastRunCardViewHolder) holder;
                viewHolder.loadFields(activity, (LastRunCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof DefaultRunsCardViewHolder) {
                DefaultRunsCardViewHolder viewHolder = (DefaultRunsCardViewHolder) holder;
                viewHolder.loadFields(activity, (DefaultRunsCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof SharedRunsCardViewHolder) {
                SharedRunsCardViewHolder viewHolder = (SharedRunsCardViewHolder) holder;
                viewHolder.loadFields(activity, (SharedRunsCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof RunViewHolder) {
                RunViewHolder viewHolder = (RunViewHolder) holder;
                // on page 2 each run is paired with its history entry, one position behind
                if (page == Constants.PAGE_HISTORY_FRAGMENT){
                    // Example: the run at position 3 gets history entry 2, while at position 0 the
                    // index is -1, the IndexOutOfBoundsException is printed and the run still
                    // loads below without history. If runHistoryList was never set, the
                    // NullPointerException escapes this inner catch to the outer one and
                    // loadFields is skipped.
                    try {
                        viewHolder.setRunHistory(runHistoryList.get(pos - 1));
                    } catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
                // The holder receives this adapter and its bind-time position, so it can call back
                // into the adapter with that position; the full voice list from the activity is
                // passed as well.
                viewHolder.loadFields(this, (Run) arrayList.get(pos), pos, activity.getVoiceArrayList());
            } else if (holder instanceof StepsCardViewHolder) {
                StepsCardViewHolder viewHolder = (StepsCardViewHolder) holder;
                viewHolder.loadFields(activity, (StepsCard) arrayList.get(pos));
            } else if (holder instanceof WeeklyStatsCardViewHolder) {
                WeeklyStatsCardViewHolder viewHolder = (WeeklyStatsCardViewHolder) holder;
                viewHolder.loadFields(activity, (WeeklyStatsCard) arrayList.get(pos));
            } else if (holder instanceof MonthlyStatsCardViewHolder) {
                MonthlyStatsCardViewHolder viewHolder = (MonthlyStatsCardViewHolder) holder;
                viewHolder.loadFields(activity, (MonthlyStatsCard) arrayList.get(pos));
            } else if (holder instanceof YearlyStatsCardViewHolder) {
                YearlyStatsCardViewHolder viewHolder = (YearlyStatsCardViewHolder) holder;
                viewHolder.loadFields(activity, (YearlyStatsCard) arrayList.get(pos));
            } else if (holder instanceof DistanceCardViewHolder) {
                DistanceCardViewHolder viewHolder = (DistanceCardViewHolder) holder;
                viewHolder.loadFields(activity, (DistanceCard) arrayList.get(pos));
            } else if (holder instanceof CaloriesCardViewHolder) {
                CaloriesCardViewHolder viewHolder = (CaloriesCardViewHolder) holder;
                viewHolder.loadFields(activity, (CaloriesCard) arrayList.get(pos));
            } else if (holder instanceof HeartRateCardViewHolder) {
                HeartRateCardViewHolder viewHolder = (HeartRateCardViewHolder) holder;
                viewHolder.loadFields(activity, (HeartRateCard) arrayList.get(pos));
            } else if (holder instanceof TreadRizeViewHolder) {
                TreadRizeViewHolder viewHolder = (TreadRizeViewHolder) holder;
                viewHolder.loadFields(activity, (TreadRize) arrayList.get(pos));
            } else if (holder instanceof TipsCardViewHolder) {
                TipsCardViewHolder viewHolder = (TipsCardViewHolder) holder;
                viewHolder.loadFields(activity, (TipsCard) arrayList.get(pos), viewPool, listener, stateArray);
            } else if (holder instanceof TipCardViewHolder) {
                TipCardViewHolder viewHolder = (TipCardViewHolder) holder;
                viewHolder.loadFields(activity, (Tip) arrayList.get(pos));
            } else if (holder instanceof PreStretchesCardViewHolder) {
                PreStretchesCardViewHolder viewHolder = (PreStretchesCardViewHolder) holder;
                // Stretch cards pass only their stretch list to the holder, not the card object.
                viewHolder.loadFields(activity, ((PreStretchesCard) arrayList.get(pos)).getStretchArrayList(), viewPool, listener, stateArray);
            } else if (holder instanceof PostStretchesCardViewHolder) {
                PostStretchesCardViewHolder viewHolder = (PostStretchesCardViewHolder) holder;
                viewHolder.loadFields(activity, ((PostStretchesCard) arrayList.get(pos)).getStretchArrayList(), viewPool, listener, stateArray);
            } else if (holder instanceof StretchCardViewHolder) {
                StretchCardViewHolder viewHolder = (StretchCardViewHolder) holder;
                viewHolder.loadFields(activity, (Stretch) arrayList.get(pos));
            } else if (holder instanceof PromoCodeCardViewHolder) {
                PromoCodeCardViewHolder viewHolder = (PromoCodeCardViewHolder) holder;
                viewHolder.loadFields(activity, (PromoCodeCard) arrayList.get(pos));
            } else if (holder instanceof UpgradePremiumViewHolder) {
                UpgradePremiumViewHolder viewHolder = (UpgradePremiumViewHolder) holder;
                viewHolder.loadFields(activity, (UpgradePremium) arrayList.get(pos));
            } else if (holder instanceof SaleViewHolder) {
                SaleViewHolder viewHolder = (SaleViewHolder) holder;
                viewHolder.loadFields(activity, (Sale) arrayList.get(pos));
            } else if (holder instanceof NewsViewHolder) {
                NewsViewHolder viewHolder = (NewsViewHolder) holder;
                // News is the one holder given both the activity and the separate context field.
                viewHolder.loadFields(activity, context, (News) arrayList.get(pos));
            } else if (holder instanceof FreeVoiceCardViewHolder) {
                FreeVoiceCardViewHolder viewHolder = (FreeVoiceCardViewHolder) holder;
                // Builds new Voice objects only for voices not yet purchased, from title, sku,
                // urls and active flag, with the last two constructor arguments fixed at false and
                // null, so the holder works on new objects rather than the activity's entries. If
                // every voice is purchased the holder gets an empty list.
                ArrayList<Voice> voices = new ArrayList<>();
                for (Voice v: activity.getVoiceArrayList()){
                    if (!v.isPurchased()){
                        Voice voice = new Voice(v.getTitle(), v.getSku(), v.getUrl(), v.getSampleUrl(), v.isActive(), false, null);
                        voices.add(voice);
                    }
                }
                viewHolder.loadFields(activity, (FreeVoice) arrayList.get(pos), voices);
            }
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the item's class to a view-type constant, testing classes in this order and fetching
     * arrayList.get(pos) again for each test; the first matching test decides the type.
     */
    @Override
    public int getItemViewType(int pos) {
        if (arrayList.get(pos) instanceof Spacer) {
            return Constants.CARD_SPACER;
        } else if (arrayList.get(pos) instanceof UserInfoCard) {
            return Constants.CARD_USER_INFO;
        } else if (arrayList.get(pos) instanceof RandomMessageCard) {
            return Constants.CARD_RANDOM_MESSAGE;
        } else if (arrayList.get(pos) instanceof MyRunsCard) {
            return Constants.CARD_MY_RUNS;
        } else if (arrayList.get(pos) instanceof FavRunsCard) {
            return Constants.CARD_FAV_RUNS;
        } else if (arrayList.get(pos) instanceof LastRunCard) {
            return Constants.CARD_LAST_RUN;
        } else if (arrayList.get(pos) instanceof DefaultRunsCard) {
            return Constants.CARD_DEFAULT_RUNS;
        } else if (arrayList.get(pos) instanceof SharedRunsCard) {
            return Constants.CARD_SHARED_RUNS;
        } else if (arrayList.get(pos) instanceof Run) {
            return Constants.CARD_RUN;
        } else if (arrayList.get(pos) instanceof StepsCard) {
            return Constants.CARD_STEPS;
        } else if (arrayList.get(pos) instanceof WeeklyStatsCard) {
            return Constants.CARD_WEEKLY_STATS;
        } else if (arrayList.get(pos) instanceof MonthlyStatsCard) {
            return Constants.CARD_MONTHLY_STATS;
        } else if (arrayList.get(pos) instanceof YearlyStatsCard) {
            return Constants.CARD_YEARLY_STATS;
        } else if (arrayList.get(pos) instanceof DistanceCard) {
            return Constants.CARD_DISTANCE;
        } else if (arrayList.get(pos) instanceof CaloriesCard) {
            return Constants.CARD_CALORIES;
        } else if (arrayList.get(pos) instanceof HeartRateCard) {
            return Constants.CARD_HEART_RATE;
        } else if (arrayList.get(pos) instanceof TreadRize) {
            return Constants.CARD_TREADRIZE;
        } else if (arrayList.get(pos) instanceof TipsCard) {
            return Constants.CARD_TIPS;
        } else if (arrayList.get(pos) instanceof Tip) {
            return Constants.CARD_TIP;
        } else if (arrayList.get(pos) instanceof PreStretchesCard) {
            return Constants.CARD_STRETCHES_PRE;
        } else if (arrayList.get(pos) instanceof PostStretchesCard) {
            return Constants.CARD_STRETCHES_POST;
        } else if (arrayList.get(pos) instanceof Stretch){
            return Constants.CARD_STRETCH;
        } else if (arrayList.get(pos) instanceof PromoCodeCard){
            return Constants.CARD_PROMO_CODE;
        } else if (arrayList.get(pos) instanceof UpgradePremium){
            return Constants.CARD_UPGRADE_PREMIUM;
        } else if (arrayList.get(pos) instanceof Sale){
            return Constants.CARD_SALE;
        } else if (arrayList.get(pos) instanceof FreeVoice) {
            return Constants.CARD_FREE_VOICE;
        } else if (arrayList.get(pos) instanceof News){
            return Constants.CARD_NEWS;
        }
        // An item of none of the listed classes is treated as a spacer.
        return Constants.CARD_SPACER;
    }

    @Override
    public int getItemCount() {
        // Counts every item in the list, spacers and headers included.
        return arrayList.size();
    }

    /**
     * Lets holders that were given the adapter reach the activity.
     */
    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Lets holders that were given the adapter reach the same listener the list cards receive.
     */
    public OnMainAdapterListener getListener() {
        return listener;
    }

    /**
     * Removes the run at position from the user's saved runs, persists the change and updates the
     * list. Position must hold a Run or the cast throws, and the method is synchronized on the
     * adapter so two calls cannot interleave their list edits.
     */
    public synchronized void removeMyRunItem(int position){
        // The id is read while the item is still in the list, before the removal below.
        String runId = ((Run)arrayList.get(position)).getRunId();
        activity.deleteMyRun(runId);
        // A new database helper per call, with this adapter as its listener; since every callback
        // here is empty, success or failure of the saves below is not acted on.
        TreadrDatabase database = new TreadrDatabase(activity, this);
        Run r = (Run) arrayList.get(position);
        // The run is saved back to the runs store with its shared flag cleared, then the user's
        // my-runs list is written as the activity now holds it after deleteMyRun.
        r.setShared(false);
        database.saveRunToRuns(r, false, null);
        database.saveMyRunsToDatabase(activity.getUser().getMyRunsList());
        // The row is removed only after the database calls, so a throw from any of them leaves it
        // in place.
        arrayList.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row after the removed one so holders pick up their shifted positions.
        // Example: with 5 items, removing position 1 leaves 4, and the range covers positions 1 to
        // 3.
        notifyItemRangeChanged(position, getItemCount() - position);
        // Shows the no-data view only once the last item is gone; removing an item while others
        // remain leaves it as it was.
        if (arrayList.size() == 0){
            if (noDataView != null){
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every TreadrDatabase callback from here down is empty; the interface is implemented only so
     * this adapter can be passed as the listener.
     */
    @Override
    public void onSavedToDatabase(boolean success) {
    }

    @Override
    public void onDeleteRunFromDatabase() {
    }

    @Override
    public void onDeleteFailed() {

    }

    @Override
    public void onSavedMyRun() {

    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    public void onSharedToDatabase() {

    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onFavSavedToDatabase() {
    }

    @Override
    public void onFavSaveFailed() {

    }

    @Override
    public void onGetVoicesFromDatabase(ArrayList<Voice> voiceArrayList) {

    }

    @Override
    public void onGetTipsFromDatabase(ArrayList<Tip> tipArrayList, int type, int length) {

    }

    @Override
    public void onGetStretchesFromDatabase(ArrayList<Stretch> stretchArrayList, int type, int length) {

    }

    @Override
    public void onHistorySavedToDatabase() {

    }

    @Override
    public void onHistorySaveFailed() {

    }

    @Override
    public void onGetDefaultRunFromDatabase(Run run) {
    }

    @Override
    public void onGetRunFromDatabase(Run run) {

    }

    @Override
    public void onGetRunsFromDatabase(HashMap<String, Run> runs, int type, int length) {

    }

    @Override
    public void onGetDefaultRunsFromDatabase(ArrayList<Run> defaultRuns, int type, int length) {

    }

    @Override
    public void onAddedTotalRuns() {

    }

    @Override
    public void onGetUserFromDatabase(User user, int type, int length) {

    }

    @Override
    public void onGetSalesDatabase(ArrayList<Sale> saleArrayList, int type, int item) {
    }

    @Override
    public void onGetNewsFromDatabase(ArrayList<News> newsArrayList) {

    }

    @Override
    public void onGetUpgradePrompts(UpgradePromptList list) {

    }

    @Override
    public void onReferralAdded() {

    }

    /**
     * May be null; both places that show the view check for that first.
     */
    public void setNoDataView(View v) {
        noDataView = v;
    }

    /**
     * Shows the no-data view when the list holds no more than run items. Example: with run 1, a
     * list of one item shows it and a list of two leaves it unchanged; this method never hides the
     * view.
     */
    public void updateNoDataView(int run){
        if (arrayList.size() <= run){
            if (noDataView != null){
                noDataView.setVisibility(View.VISIBLE);
                Log.d(TAG, "updateNoDataView: VISIBLE");
            }
        }
    }

    public int getPage() {
        return page;
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their history pairing until
     * they are rebound.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Must be set before run rows are bound on the history page; the list is stored as given, so
     * its indices must stay one position behind the run items in arrayList.
     */
    public void setRunHistoryList(List<RunHistory> runHistoryList) {
        this.runHistoryList = runHistoryList;
    }

    /**
     * Returns the live list, not a copy, so callers that change it must notify the adapter
     * themselves.
     */
    public List<Object> getArrayList() {
        return arrayList;
    }

    /**
     * Implemented by the owner and passed to the holders that host lists; its single method
     * carries a Parcelable state and an int key.
     */
    public interface OnMainAdapterListener {
        void onSaveRecyclerViewState(Parcelable lmState, int passedStateKey);
    }
}
