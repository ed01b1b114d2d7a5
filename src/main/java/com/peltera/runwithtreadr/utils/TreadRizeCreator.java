package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Takes the specifications for a new TreadRize and builds the Run object to start user
 * workout session.
 */

public class TreadRizeCreator
{

    /**
     * Log tag for the run-outline and block-builder debug output.
     */
    private final String            TAG                               = "TreadRizeCreator";
    /**
     * Static, so every new TreadRizeCreator replaces the preferences and editor that earlier
     * instances set.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * Inclines stay in 1..12; the incline code below clamps to the literals 1 and 12, which match
     * these bounds.
     */
    private final int               INCLINE_MIN                       = 1;
    private final int               INCLINE_MAX                       = 12;
    /**
     * Longest block in seconds (15 min); createBlocks(int) splits the run time into blocks no
     * longer than this.
     */
    private final int               BLOCK_MAX                         = 900;

    private MainActivity            mainActivity;
    private OnTreadRizeToolListener listener;
    private int                     time;
    private int                     totalRunTime;
    private List<Integer>           runType;
    private List<Integer>           runTypeOriginal;
    private Run                     run;
    private Random                  random;
    private List<RunSegment>        runSegmentList;
    /**
     * warmUp, firstSegment and every entry of the block tables below are multiples of 30 s. The
     * builders move time in 30 s steps and depend on that.
     */
    private int                     warmUp                            = 60;
    private int                     firstSegment                      = 120;
    private int                     coolDown;
    private int                     runTimeLeft;
    private boolean                 reTreadRize;
    private int                     reTreadrizeCount;

    //WALK IT OUT
    private final int[]             HILLS_WALK_IT_OUT_BLOCKS          = { 60, 90 };
    //NICE AND STEADY
    private final int[]             HILLS_NICE_AND_STEADY_BLOCKS      = { 60, 90 };
    //PICK IT UP
    private final int[]             HILLS_PICK_IT_UP_BLOCKS           = { 30, 60, 90 };
    //TO THE MAX
    private final int[]             HILLS_TO_THE_MAX_BLOCKS           = { 30, 60 };
    //HILLS INCLINE MAX
    private final int[]             HILLS_INCLINE_MAXS                = { 6, 7, 8, 9, 10 };

    //WALK IT OUT
    private final int[]             SPRINTS_WALK_IT_OUT_BLOCKS        = { 60, 90  };
    //NICE AND STEADY
    private final int[]             SPRINTS_NICE_AND_STEADY_BLOCKS    = { 60, 90 };
    //PICK IT UP
    private final int[]             SPRINTS_PICK_IT_UP_BLOCKS         = { 30, 60, 90 };
    //TO THE MAX
    private final int[]             SPRINTS_TO_THE_MAX_BLOCKS         = { 30, 60 };

    //WALK IT OUT
    private final int[]             DISTANCE_WALK_IT_OUT_BLOCKS       = { 60, 90, 120 };
    //NICE AND STEADY
    private final int[]             DISTANCE_NICE_AND_STEADY_BLOCKS   = { 60, 90, 120, 150, 180 };
    //PICK IT UP
    private final int[]             DISTANCE_PICK_IT_UP_BLOCKS        = { 60, 90, 120, 150, 180 };
    //TO THE MAX
    private final int[]             DISTANCE_TO_THE_MAX_BLOCKS        = { 30, 60, 90 };


    /**
     * Builds a new TreadRize run and hands it to the listener when it is done.
     *
     * @param mainActivity
     * @param time
     * @param runTypeList
     * @param listener
     * @param reTreadRize
     * @param reTreadRizeCount
     */
    public TreadRizeCreator( MainActivity mainActivity, int time, List<Integer> runTypeList, OnTreadRizeToolListener listener, boolean reTreadRize, int reTreadRizeCount )
    {
        // These prefs hold the running treadRizeNumber that initialSetup puts into the run name.
        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        this.mainActivity = mainActivity;
        //total run time in seconds
        this.totalRunTime = time * 30;
        // The raw time is kept only to hand back to the listener. totalRunTime above is time × 30
        // s, so time 40 gives 1200 s.
        this.time = time;
        // runType holds the codes 1 hills, 2 sprints, 3 distance. runTypeOriginal keeps the
        // incoming ids so the listener gets them back unchanged.
        this.runType = getRunType(runTypeList);
        this.runTypeOriginal = runTypeList;
        this.listener = listener;
        this.reTreadRize = reTreadRize;
        this.reTreadrizeCount = reTreadRizeCount;

        // initialSetup must run first because it creates random and runSegmentList and sets
        // runTimeLeft, which createBlocks reads. endRun must run last because it appends the cool
        // down after every block and calls the listener, and it does so before this constructor
        // returns.
        initialSetup();
        List<Integer> blocks = createBlocks(runTimeLeft);
        // The cast holds because createBlocks(int) always builds an ArrayList.
        createRunOutline((ArrayList<Integer>) blocks);
        endRun();
    }



    /**
     * Begin preliminary setup for the new workout. Creates the run object and adds the warmup.
     */
    private void initialSetup()
    {
        // Unseeded, so every construction draws a different outline.
        random = new Random();
        run = new Run();
        runSegmentList = new ArrayList<RunSegment>();

        //Get the treadRizeNumber
        int treadRizeNumber = sharedPrefs.getInt("treadRizeNumber", 1);

        //Increment the treadRizeNumber & store in Shared Preferences
        prefEditor.putInt("treadRizeNumber", sharedPrefs.getInt("treadRizeNumber", 1) + 1).commit();

        //Setup the Run object to be passed back with the field values for the session
        run.setRunId( Utils.createRunId() );
        // Uses the number read before the increment: with nothing stored the name gets 1 and the
        // stored value becomes 2.
        run.setRunName( mainActivity.getString(R.string.treadrize) + " " + treadRizeNumber + " (" + Utils.getMonthDayShort( System.currentTimeMillis() ) + ")" );
        run.setCreatorUserId( mainActivity.getUser().getUserId() );
        run.setCreatorName( mainActivity.getUser().getDisplayName() );
        run.setTypes( runType );
        run.setTime( totalRunTime );
        run.setRunSegmentList( runSegmentList );

        //Warm up segment
        runSegmentList.add(new RunSegment(1, warmUp, 1));
        // The warm up is always 60 s at pace 1. The cool down is subtracted below once its length
        // is known.
        runTimeLeft = totalRunTime - warmUp;

        // The thresholds are strict, so exactly 1800 s gets 150 s, exactly 1200 s gets 120 s, and
        // exactly 900 s gets 90 s.
        if( totalRunTime > 1800 )
            coolDown = 180;
        else if( totalRunTime > 1200 )
            coolDown = 150;
        else if( totalRunTime > 900 )
            coolDown = 120;
        else
            coolDown = 90;

        // Example: time 60 → 1800 s total, minus 60 warm up and 150 cool down, leaves 1590 s for
        // the blocks. Small times can leave zero or less here; e.g. time 4 → 120 − 60 − 90 = −30.
        runTimeLeft = runTimeLeft - coolDown;
    }



    /**
     * Gather and set the workout type(s) selected.
     *
     * @param checkBoxList
     * @return
     */
    private List<Integer> getRunType( List<Integer> checkBoxList )
    {
        // Maps hills_button → 1, sprints_button → 2, distance_button → 3. Any other id is dropped,
        // and input order and duplicates are kept. An empty result breaks the single-type path,
        // which reads runType.get(0).
        List<Integer> types = new ArrayList<Integer>();

        for( Integer type : checkBoxList )
        {
            switch( type )
            {
                case R.id.hills_button:
                {
                    types.add(1);
                    break;
                }
                case R.id.sprints_button:
                {
                    types.add(2);
                    break;
                }
                case R.id.distance_button:
                {
                    types.add(3);
                    break;
                }
            }
        }

        return types;
    }



    /**
     * Determines the path to take after setting up the initial parameters for the workout.
     *
     * @param blocks
     */
    private void createRunOutline( ArrayList<Integer> blocks )
    {
        // Debug dump of the types and of each block in minutes, e.g. 810 s logs as 13.5.
        int numOfBlocks = blocks.size();

        Log.d( TAG, "---------------------------------------");
        Log.d( TAG, "Workout Type: " + Arrays.deepToString( runType.toArray()));
        Log.d( TAG, "---------------------------------------");

        int b = 1;
        for( int block : blocks )
        {
            Log.d( TAG, "Block " + b + ": " + block/60f );
            b++;
        }
        Log.d( TAG, "---------------------------------------");
        Log.d( TAG, "---------------------------------------");

        //mixed workout
        if( runType.size() > 1 )
        {
            //if numOfBlocks is whole divided by the runType.size()
            //set of blocks for each type
            if( numOfBlocks % runType.size() == 0 )
            {
                // nextInt(3) + 1 gives 1, 2 or 3 with equal odds; each value picks one of the
                // three outline styles.
                int choice = random.nextInt(3) + 1;
                switch( choice )
                {
                    case 1:
                    {
                        //create one workout type blocks
                        Log.d( TAG, "createRunOutline: 1");
                        createOnlySingleTypeBlocks(blocks);
                        break;
                    }
                    case 2:
                    {
                        //create mixed blocks
                        Log.d( TAG, "createRunOutline: 2");
                        createOnlyMixedBlocks(blocks);
                        break;
                    }
                    case 3:
                    {
                        //create 1 workout type blocks and mixed blocks
                        Log.d( TAG, "createRunOutline: 3");
                        createSingleTypeAndMixedBlocks(blocks);
                        break;
                    }
                }
            }
            else
            {
                // With at least one block per type, all three styles stay possible even when the
                // blocks don't divide evenly among the types.
                if( numOfBlocks >= runType.size() )
                {
                    int choice = random.nextInt(3) + 1;
                    switch( choice )
                    {
                        case 1:
                        {
                            //loop through numOfBlocks to make blocks
                            Log.d( TAG, "createRunOutline: 4");
                            createOnlySingleTypeBlocks(blocks);
                            break;
                        }
                        case 2:
                        {
                            //create only mixed blocks
                            Log.d( TAG, "createRunOutline: 5");
                            createOnlyMixedBlocks(blocks);
                            break;
                        }
                        case 3:
                        {
                            //create one workout type blocks and mixed blocks
                            Log.d( TAG, "createRunOutline: 6");
                            createSingleTypeAndMixedBlocks(blocks);
                            break;
                        }
                    }
                }
                else
                {
                    //can't have a blocks for each type
                    int choice = random.nextInt(2) + 1;
                    // Fewer blocks than types, so the single-type style is left out: it lays one
                    // type per block and could not fit every selected type.
                    switch( choice )
                    {
                        case 1:
                        {
                            //create mixed blocks
                            Log.d( TAG, "createRunOutline: 7");
                            createOnlyMixedBlocks(blocks);
                            break;
                        }
                        case 2:
                        {
                            //create one workout type blocks and mixed blocks
                            Log.d( TAG, "createRunOutline: 8");
                            createSingleTypeAndMixedBlocks(blocks);
                            break;
                        }
                    }
                }
            }
        }
        else  //not a mixed workout
        {
            Log.d( TAG, "createRunOutline: 9");
            for( int i = 0; i < numOfBlocks; i++ )
            {
                Log.d( TAG, "******************************");
                boolean isNotFirstBlock = i != 0; //used to know not to apply runup at beginning
                boolean isNotLastBlock = blocks.size() > 1 && i != (blocks.size() - 1); //used to know not to apply run down at the end
                // The builders receive isNotFirstBlock and isNotLastBlock in their isFirstBlock
                // and isLastBlock parameters. Inside them isFirstBlock is therefore true for every
                // block but the first, and isLastBlock is true for every block but the last. A
                // lone block gets false for both.
                switch( runType.get(0) )
                {
                    case 1:
                    {
                        getHillsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                        break;
                    }
                    case 2:
                    {
                        getSprintsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                        break;
                    }
                    case 3:
                    {
                        getDistanceBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                        break;
                    }
                }
            }
        }
    }



    /**
     * Creates the run outline when single types are chosen and blocks are created for each one
     *
     * @param blocks
     */
    private void createOnlySingleTypeBlocks( ArrayList<Integer> blocks )
    {
        // Each block gets one type, drawn without repeats until every selected type has been used,
        // then the cycle starts over. With types {1,3} and four blocks the order could be 3,1,1,3.
        int numOfBlocks = blocks.size();
        ArrayList<Integer> chosenTypes = new ArrayList<Integer>();
        //loop through blocks
        for( int i = 0; i < numOfBlocks; i++ )
        {
            Log.d( TAG, "******************************");
            boolean isNotFirstBlock = i != 0; //used to know not to apply runup at beginning
            boolean isNotLastBlock = blocks.size() > 1 && i != (blocks.size() - 1); //used to know not to apply run down at the end

            //choose a random type
            boolean needType = true;
            int workoutType = 0;

            //reset the chosenTypes to allow re-choosing
            if( chosenTypes.size() == runType.size() )
                chosenTypes.clear();

            // Rejection sampling over 1..3. runType must hold distinct values from 1..3, otherwise
            // no acceptable value exists and this loop never ends. A duplicate like [1,1] is
            // enough: chosenTypes never reaches runType.size(), so it is never cleared.
            while( needType )
            {
                workoutType = random.nextInt(3) + 1;

                if( !chosenTypes.contains(workoutType) && runType.contains(workoutType) )
                {
                    chosenTypes.add(workoutType);
                    needType = false;
                }
            }

            switch( workoutType )
            {
                case 1:
                {
                    getHillsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                    break;
                }
                case 2:
                {
                    getSprintsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                    break;
                }
                case 3:
                {
                    getDistanceBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                    break;
                }
            }
        }

    }



    /**
     * Creates the run outline when every block mixes the selected types
     *
     * @param blocks
     */
    private void createOnlyMixedBlocks( ArrayList<Integer> blocks )
    {
        Log.d( TAG, "createOnlyMixedBlocks: ");

        int numOfBlocks = blocks.size();

        for( int i = 0; i < numOfBlocks; i++ )
        {
            Log.d( TAG, "******************************");

            boolean isNotFirstBlock = i != 0; //used to know not to apply runup at beginning
            boolean isNotLastBlock = blocks.size() > 1 && i != (blocks.size() - 1); //used to know not to apply run down at the end

            // Every block draws from all selected types, passed as the full runType list.
            getMixedBlock(blocks.get(i), runType, isNotFirstBlock, isNotLastBlock);
        }
    }



    /**
     * Creates the run outline when the blocks have one workout type as well as mixed blocks
     *
     * @param blocks
     */
    private void createSingleTypeAndMixedBlocks( ArrayList<Integer> blocks )
    {
        // Every block except the last is either a single type or mixed (code 4), with equal odds.
        // The last block makes up for any type not placed yet, and otherwise makes sure at least
        // one mixed block exists.
        int numOfBlocks = blocks.size();
        ArrayList<Integer> needWorkoutTypes = new ArrayList<Integer>();
        ArrayList<Integer> chosenTypes = new ArrayList<Integer>();
        //the result is not used
        random.nextBoolean();
        // Set once any mixed block has been placed; the last block reads it to force a mixed block
        // when none was made.
        boolean chooseMixed =  false;

        //loop through blocks to make blocks
        for( int i = 0; i < numOfBlocks; i++ )
        {
            Log.d( TAG, "******************************");
            boolean isNotFirstBlock = i != 0; //used to know not to apply runup at beginning
            boolean isNotLastBlock = blocks.size() > 1 && i != (blocks.size() - 1); //used to know not to apply run down at the end

            //is more than 1 block
            if( numOfBlocks > 1 )
            {
                //selected workout type small blocks + mixed blocks
                ArrayList<Integer> workoutTypes = new ArrayList<Integer>();

                //add the original types selected (1,2,3)
                workoutTypes.addAll(runType);
                //add an extra number to the set for mixed...4
                workoutTypes.add(4);
                // With types {1,2} the choices are 1, 2 and 4, each with a one in three chance.
                int choice = workoutTypes.get(random.nextInt(workoutTypes.size()));

                // i is already known not to be the last index, so this branch covers every block
                // but the final one.
                if( i != (blocks.size() - 1) )
                {
                    switch (choice)
                    {
                        case 1:
                        {
                            getHillsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                            chosenTypes.add(choice);
                            break;
                        }
                        case 2:
                        {
                            getSprintsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                            chosenTypes.add(choice);
                            break;
                        }
                        case 3:
                        {
                            getDistanceBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                            chosenTypes.add(choice);
                            break;
                        }
                        case 4:
                        {
                            chooseMixed = true;
                            getMixedBlock(blocks.get(i), runType, isNotFirstBlock, isNotLastBlock);
                            chosenTypes.addAll(runType);
                            break;
                        }
                    }
                }
                else
                {
                    //last block
                    //see if there are any types that were left out at the beginning
                    boolean addMixed = true;
                    // Collects every selected type that no earlier block used. A mixed block adds
                    // all of runType, so after one mixed block nothing is missing.
                    for( int workoutType : runType)
                    {
                        if( !chosenTypes.contains(workoutType) )
                        {
                            addMixed = false;
                            needWorkoutTypes.add(workoutType);
                        }
                    }

                    //there are selected types that need to be added to the workout/run
                    if( !addMixed )
                    {
                        // Mixed block limited to the missing types; with one missing type it holds
                        // that type alone.
                        getMixedBlock(blocks.get(i), needWorkoutTypes, isNotFirstBlock, isNotLastBlock);
                    }
                    else
                    {
                        //add the original types selected (1,2,3)
                        workoutTypes.addAll(runType);
                        //add an extra number to the set for mixed...4
                        workoutTypes.add(4);
                        // workoutTypes already got the types and 4 above in this pass, so each
                        // entry now appears twice; the odds stay the same as a single copy.
                        int type = workoutTypes.get(random.nextInt(workoutTypes.size()));

                        //try to get mixed in the workout
                        if( chooseMixed == false )
                            if( type != 4 )
                                type = 4;

                        switch( type )
                        {
                            case 1:
                            {
                                getHillsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                                break;
                            }
                            case 2:
                            {
                                getSprintsBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                                break;
                            }
                            case 3:
                            {
                                getDistanceBlock(blocks.get(i), isNotFirstBlock, isNotLastBlock);
                                break;
                            }
                            case 4:
                            {
                                chooseMixed = true;
                                getMixedBlock(blocks.get(i), runType, isNotFirstBlock, isNotLastBlock);
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                //only 1 block and it has to be mixed
                getMixedBlock(blocks.get(i), runType, isNotFirstBlock, isNotLastBlock);
                // A single block is always mixed, so every selected type can still appear.
                chooseMixed = true;
            }
        }
    }



    /**
     * Creates the original blocks for the workout
     *
     * @param totalTime
     * @return
     */
    private ArrayList<Integer> createBlocks( int totalTime )
    {
        // Splits totalTime into equal whole-minute blocks of at most 15 min, then evens out the
        // leftover in 30 s steps. Below 900 s, including zero or negative input, the result is one
        // block of totalTime as is.
        ArrayList<Integer> blocks = new ArrayList<Integer>();

        //15 minutes +
        if( totalTime >= BLOCK_MAX )
        {
            //---CREATING THE BLOCKS---
            //Get the number of blocks (15 minutes MAX per block)
            double blockDouble = (double) totalTime / (double) BLOCK_MAX;
            // The number of blocks is totalTime / 900 passed through Utils.roundUp, e.g. 1590 /
            // 900 = 1.77.
            int numOfBlocks = (int) Utils.roundUp(blockDouble, 0);

            //conver time to minutes
            float minutes = (totalTime / 60f);

            //get time for each block
            int timeOfBlock = (int) Utils.roundNumber(minutes / (float) numOfBlocks, 0);

            //if time per block is more than 15 minutes
            //recalculate for one more block
            // Rounding each block to whole minutes can push it past 15 min, so one more block is
            // added and the time per block is worked out again.
            if( timeOfBlock > 15 )
            {
                numOfBlocks = numOfBlocks + 1;
                timeOfBlock = (int) Utils.roundNumber(minutes / (float) numOfBlocks, 0);
            }

            //convert the block times to seconds
            timeOfBlock = timeOfBlock * 60;

            //set blocks in ArrayList
            for( int i = 0; i < numOfBlocks; i++ )
            {
                // After this loop totalTime holds the leftover, positive or negative. All inputs
                // are multiples of 30 and each block is whole minutes, so the leftover is a
                // multiple of 30.
                blocks.add(timeOfBlock);

                //adjust the remaining time
                totalTime = totalTime - timeOfBlock;
            }

            //test the block adjust per total remaining time
            if( totalTime > 0 )
            {
                // A single pass adds at most 30 s per block, front to back. Example: blocks 780,
                // 780 with 30 s left become 810, 780.
                for( int i = 0; i < blocks.size(); i++ )
                {
                    if( totalTime > 0 )
                    {
                        blocks.set(i, blocks.get(i) + 30);
                        totalTime = totalTime - 30;
                    }
                }
            }
            else
            {
                //take the time that is too much back off the blocks
                for( int i = blocks.size() - 1; i >= 0; i-- )
                {
                    // A single pass removes at most 30 s per block, back to front. That evens the
                    // total out only if rounding moved each block by at most half a minute.
                    if( totalTime < 0 )
                    {
                        blocks.set(i, blocks.get(i) - 30);
                        totalTime = totalTime + 30;
                    }
                }
            }
        }
        else
        {
            //one block only
            blocks.add(totalTime);
        }

        // The blocks add up to totalTime whenever the leftover fit within one 30 s step per block.
        return blocks;
    }



    /**
     * Creates blocks for the workouts given time per block and time left from the entire workout
     *
     * @param numOfBlocks
     * @param blockSize
     * @param timeLeft
     * @return
     */
    private ArrayList<Integer> createBlocks( int numOfBlocks, int blockSize, int timeLeft )
    {
        //blocks will equal each other in time
        ArrayList<Integer> blocks = new ArrayList<Integer>();

        //loop through the number of blocks
        for( int i = 0; i < numOfBlocks; i++ )
        {
            //used to create equal sub blocks
            blocks.add( blockSize );
            //subtract the finalTime
            timeLeft = timeLeft - blockSize;
        }

        //add or subtract the difference in seconds from the blocks
        if( blocks.size() > 1 )
        {
            // The first block is shortened by firstSegment and that time goes back into the pool,
            // which is then shared out in 30 s steps starting at block 0. Example: 3 blocks of 300
            // with timeLeft 960 → difference 180, block 0 becomes 180, six steps give 240, 360,
            // 360, still 960 in total.
            int difference = timeLeft + firstSegment;
            blocks.set(0, blocks.get(0) - firstSegment);

            //distribute the difference to the blocks
            //make sure difference is 30 seconds or more
            if( difference / 30 > 0 )
            {
                int k = 0;

                // Integer division drops any part of difference below 30 s. With a single block
                // nothing is adjusted and the leftover is ignored.
                for( int j = 0; j < (difference / 30); j++ )
                {
                    //add 30 seconds to the block
                    blocks.set(k, blocks.get(k) + 30);

                    //set position for next block
                    k++;

                    //reset position to 0
                    if (k == blocks.size())
                        k = 0;
                }
            }
        }

        return blocks;
    }



    /**
     * Decrease the blocks
     *
     * @param blocks
     * @param timeLeft
     * @return
     */
    private ArrayList<Integer> decreaseBlocks( int blocks, int timeLeft )
    {
        // Builds timeLeft / blocks blocks of blocks seconds each. blocks must not be 0.
        return createBlocks(timeLeft / blocks, blocks, timeLeft);
    }



    /**
     * Used to create a single hill workout block
     *
     * @param blockTotalTime
     * @param isFirstBlock
     * @param isLastBlock
     */
    private void getHillsBlock( int blockTotalTime, boolean isFirstBlock, boolean isLastBlock )
    {
        Log.d( TAG, "getHillsBlock: ");
        // Builds the block into its own list and appends it to runSegmentList only at the end. The
        // incline pass needs the finished block to count its high intervals.
        List<RunSegment> blockRunList = new ArrayList<RunSegment>();
        // All random draws happen before any segment is built; each block gets its own pattern.
        boolean isInclineInc = random.nextBoolean(); //used to determine first incline: up (true) or down (false)
        boolean isInclineFlat = random.nextBoolean(); //used to determine if the incline is flat after reaching the max
        int inclineIncrease = random.nextInt(2) + 1; //used to determine if the incline increase is 1 or 2
        boolean isInclinePatternAlternate = random.nextBoolean(); //used to determine incline increase or decrease after each subsequent pace increase
        boolean includeToTheMaxAtEnd = random.nextBoolean(); //used to determine to add another sprint/pickup at the end of the sub

        //randomly choose the next segments from the pre-workout option list
        int walkItOutTime = HILLS_WALK_IT_OUT_BLOCKS[(random.nextInt(HILLS_WALK_IT_OUT_BLOCKS.length))]; //1,1
        // Durations are drawn once and reused for every repeat inside this block.
        int niceAndSteadyTime = HILLS_NICE_AND_STEADY_BLOCKS[(random.nextInt(HILLS_NICE_AND_STEADY_BLOCKS.length))]; //1,2
        int pickItUpTime = HILLS_PICK_IT_UP_BLOCKS[(random.nextInt(HILLS_PICK_IT_UP_BLOCKS.length))]; //1,3
        int toTheMaxTime = HILLS_TO_THE_MAX_BLOCKS[(random.nextInt(HILLS_TO_THE_MAX_BLOCKS.length))];  //1,4

        //if last Segment subtract the walkItOut segment from the totalTime
        if( isLastBlock )
        {
            //ADDING THE WALK IT OUT TIME TO LAST SEGMENT
            blockTotalTime = blockTotalTime - walkItOutTime;
        }

        //---START--SETUP THE FIRST TWO SEGMENTS IN THE LIST----
        if( isFirstBlock )
        {
            //ADD THE NICE AND STEADY TIME
            blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));
            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - niceAndSteadyTime;
        }
        else
        {
            //ADD THE RUN UP SET
            blockRunList.add(new RunSegment(2, firstSegment, 1));
            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - firstSegment;
        }

        //---END--SETUP THE FIRST TWO SEGMENTS IN THE LIST----

        //set when the nice and steady segment no longer fits after the first pass
        boolean isTwoSegments = false;
        // The opening segment already covers the first nice and steady, so the first pass starts
        // at the interval segments.
        boolean isFirstLoop = true;
        // If the opening subtractions leave nothing or less, this body never runs, and the block
        // holds only the opening segment plus any walk-it-out.
        while( blockTotalTime > 0 )
        {
            // Once a nice and steady no longer fits, isTwoSegments stays true. No further segments
            // are added, and the leftover is spread over the existing ones.
            if( !isFirstLoop )
            {
                //make sure not to add time
                if( niceAndSteadyTime <= blockTotalTime )
                {
                    //ADD THE NICE AND STEADY TIME
                    blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));
                    //SUBTRACT TIME
                    blockTotalTime = blockTotalTime - niceAndSteadyTime;
                }
                else
                    isTwoSegments = true;
            }

            // In the alternating pattern the interval segment is a second nice and steady (pace
            // 2), and the incline pass later raises those. Otherwise it is a pick it up (pace 3).
            if( isTwoSegments == false )
            {
                //ADD SPRINTS OR PICKITUP SEGMENT
                if (isInclinePatternAlternate)
                {
                    if( niceAndSteadyTime <= blockTotalTime )
                    {
                        //ADD THE NICE AND STEADY TIME
                        blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));
                        //SUBTRACT THE TIME
                        blockTotalTime = blockTotalTime - niceAndSteadyTime;
                    }
                }
                else
                {
                    if (pickItUpTime <= blockTotalTime)
                    {
                        //ADD THE SPRINTS OR PICK IT UP SEGMENT
                        blockRunList.add(new RunSegment(3, pickItUpTime, 1));
                        //SUBTRACT THE TIME
                        blockTotalTime = blockTotalTime - pickItUpTime;
                    }
                }
            }

            // Every addition is checked to fit, so blockTotalTime never goes below zero inside
            // this loop.
            if( isTwoSegments == false )
            {
                //ADD FINISH WITH EXTREME SPRINT
                if (includeToTheMaxAtEnd)
                {
                    //ADD THE TO THE MAX SEGMENT
                    if (toTheMaxTime <= blockTotalTime)
                    {
                        blockRunList.add(new RunSegment(4, toTheMaxTime, 1));
                        blockTotalTime = blockTotalTime - toTheMaxTime;
                    }
                }
            }

            //test last block to make sure blockTotalTime doesn't go to zero
            if( blockTotalTime == 30 )
            {
                //if last block increase the nice and steady by 30
                if (niceAndSteadyTime <= 60)
                {
                    //simple fix: set the nice and steady to include the additional 30
                    blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                }
                else
                {
                    // The walk-it-out segment is only built after the loop, from walkItOutTime, so
                    // raising the variable lengthens that segment.
                    if( isLastBlock)
                    {
                        //increase the walk it out
                        walkItOutTime = walkItOutTime + 30;
                    }
                    else
                    {
                        //simple fix: set the nice and steady to include the additional 30
                        blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                    }
                }

                // A leftover of exactly 30 s is folded into an existing segment rather than
                // becoming a segment of its own.
                blockTotalTime = 0;
            }
            else if( isTwoSegments && blockTotalTime > 30 )
            {
                //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                while( blockTotalTime > 0 )
                {
                    // blockTotalTime must be a multiple of 30 here; any other remainder would keep
                    // this loop spinning. Walk-it-out is appended only after the outer loop, so no
                    // pace 5 entry exists yet, and in practice only indexes 0 and 1 grow, 30 s at
                    // a time in turn.
                    for( int i = 0; i < blockRunList.size(); i++ )
                    {
                        if( i == 0 )
                        {
                            if( blockTotalTime >= 30 )
                            {
                                blockRunList.get( i ).setTime( blockRunList.get(i).getTime() + 30 );
                                blockTotalTime = blockTotalTime - 30;
                            }
                        }
                        else if( i == 1 && blockRunList.get( i ).getPace() != 5 )
                        {
                            if( blockTotalTime >= 30 )
                            {
                                blockRunList.get(i).setTime( blockRunList.get(i).getTime() + 30 );
                                blockTotalTime = blockTotalTime - 30;
                            }
                        }
                        else
                        {
                            if( blockRunList.get( i ).getPace() == 5 )
                            {
                                if( blockTotalTime >= 30 )
                                {
                                    blockRunList.get(i).setTime(blockRunList.get(i).getTime() + 30);
                                    blockTotalTime = blockTotalTime - 30;
                                }
                            }
                        }
                    }
                }
            }

            // Every later pass starts with its own nice and steady.
            isFirstLoop = false;
        }

        //ADD THE WALK IT OUT AT THE END IF isLastBlock
        if( isLastBlock )
        {
            // Pace 5 is never counted as a high interval below, so appending it first does not
            // affect the inclines.
            blockRunList.add(new RunSegment(5, walkItOutTime, 1));
        }

        //count the number of high intervals to allow the incline to flatten out
        int numOfHighIntervals = 0;
        // High intervals are the pace 2 segments after the first one in the alternating pattern,
        // and the pace 3 segments otherwise. Index 0 is the opening segment and is never counted.
        for( int i = 0; i < blockRunList.size(); i++ )
        {
            if( isInclinePatternAlternate )
            {
                if (i != 0 && blockRunList.get(i).getPace() == 2)
                    numOfHighIntervals++;
            }
            else
            {
                if (i != 0 && blockRunList.get(i).getPace() == 3 )
                    numOfHighIntervals++;
            }
        }

        //this is used to make sure the pattern stops at the hump of the mountain
        int halfOfHighIntervals = numOfHighIntervals / 2;

        //this is the value used to increase the incline
        int inclineIntervalValue;
        boolean maxInclineStepIsReached;
        // Ascending starts at inclineIncrease + 1, which is 2 or 3 and so never 12. Descending
        // starts high enough to step down over the counted intervals, e.g. 4 intervals × 2 = 8,
        // capped at 12. With fewer than two high intervals, the flat variant starts at 0.
        if( isInclineInc == true )
        {
            inclineIntervalValue = inclineIncrease + 1;
            if( inclineIntervalValue >= 12 )
                maxInclineStepIsReached = true;
            else
                maxInclineStepIsReached = false;
        }
        else
        {
            //set the value optimized if isInclineFlat
            if( isInclineFlat == true )
            {
                inclineIntervalValue = halfOfHighIntervals * inclineIncrease;
                maxInclineStepIsReached = false;
            }
            else
            {
                //get number of high intervals
                inclineIntervalValue = numOfHighIntervals * inclineIncrease;
                if (inclineIntervalValue >= 12)
                    maxInclineStepIsReached = true;
                else
                    maxInclineStepIsReached = false;
            }

            //do this to max out the incline early for flat hills
            if( inclineIntervalValue >= 12 )
                inclineIntervalValue = 12;
        }

        //set the incline of the high intervals
        int j = 0; //used the maintain High intervals
        // Worked ascending example, non-alternating, inclineIncrease 2, six pick it ups: inclines
        // 3, 5, 7, 9, 11, 12. At 13 the value clamps to 12 and turns downward, so a seventh would
        // get 10.
        boolean needToAlternate = true; //used to set the number of intervals to be set the same
        for( int i = 0; i < blockRunList.size(); i++ )
        {
            if( isInclinePatternAlternate )
            {
                //skip the sprint first block
                if (i != 0 &&
                        blockRunList.get(i).getPace() == 2)
                {
                    // Taken only when the descending start already reached 12. Every other high
                    // interval gets a value stepping down by inclineIncrease, and the skipped ones
                    // keep the incline they were created with. Example with six intervals and step
                    // 2: 12, –, 10, –, 8, –.
                    if (isInclineFlat == false && maxInclineStepIsReached == true && includeToTheMaxAtEnd == false)
                    {
                        if (needToAlternate)
                        {
                            blockRunList.get(i).setIncline(inclineIntervalValue);
                            j++;

                            if( isInclineInc == true )
                            {
                                //increase the interval
                                inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                if( inclineIntervalValue >= 12 )
                                    inclineIntervalValue = 12;
                            }
                            else
                            {
                                //decrease the interval
                                inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                if( inclineIntervalValue <= 1 )
                                    inclineIntervalValue = 1;
                            }

                            // set to add to high intervals next time
                            needToAlternate = false;
                        }
                        else
                            needToAlternate = true;
                    }
                    else
                    {
                        // If maxInclineStepIsReached is true, the stepping below is skipped, so
                        // every high interval here gets the same value.
                        blockRunList.get(i).setIncline(inclineIntervalValue);
                        j++;
                    }

                    //if this is not reached change the incline
                    if( maxInclineStepIsReached == false )
                    {
                        // Each bound reverses direction, so the inclines climb to 12 and come back
                        // down, or drop to 1 and climb again, always staying in 1..12 after the
                        // first step.
                        if( isInclineFlat == true && j > halfOfHighIntervals )
                        {
                            if( isInclineInc == true )
                            {
                                inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                if (inclineIntervalValue >= 12)
                                {
                                    inclineIntervalValue = 12;

                                    //the top is reached so start going down
                                    isInclineFlat = true;
                                    isInclineInc = false;
                                }
                            }
                            else
                            {
                                inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                if (inclineIntervalValue <= 1)
                                {
                                    inclineIntervalValue = 1;

                                    //the bottom is reached so start going up
                                    isInclineFlat = true;
                                    isInclineInc = true;
                                }
                            }
                        }
                        else
                        {
                            if( isInclineInc == true )
                            {
                                inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                if (inclineIntervalValue >= 12)
                                {
                                    inclineIntervalValue = 12;

                                    //the top is reached so start going down
                                    isInclineFlat = true;
                                    isInclineInc = false;
                                }
                            }
                            else
                            {
                                inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                if (inclineIntervalValue <= 1)
                                {
                                    inclineIntervalValue = 1;

                                    //the bottom is reached so start going up
                                    isInclineFlat = true;
                                    isInclineInc = true;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //skip the sprint first block
                if( i != 0 &&
                        blockRunList.get( i ).getPace() == 3 )
                {
                    // Every pick it up after the opening segment gets the current incline, and the
                    // value then steps with the same clamp and reversal as the alternating branch.
                    blockRunList.get( i ).setIncline( inclineIntervalValue );
                    j++;

                    if( isInclineFlat == true && j > halfOfHighIntervals )
                    {
                        if( isInclineInc == true )
                        {
                            inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                            if( inclineIntervalValue >= 12 )
                            {
                                inclineIntervalValue = 12;

                                //the top is reached so start going down
                                isInclineFlat = true;
                                isInclineInc = false;
                            }
                        }
                        else
                        {
                            inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                            if( inclineIntervalValue <= 1 )
                            {
                                inclineIntervalValue = 1;

                                //the bottom is reached so start going up
                                isInclineFlat = true;
                                isInclineInc = true;
                            }
                        }
                    }
                    else
                    {
                        if( isInclineInc == true )
                        {
                            inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                            if( inclineIntervalValue >= 12 )
                            {
                                inclineIntervalValue = 12;

                                //the top is reached so start going down
                                isInclineFlat = true;
                                isInclineInc = false;
                            }
                        }
                        else
                        {
                            inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                            if( inclineIntervalValue <= 1 )
                            {
                                inclineIntervalValue = 1;

                                //the bottom is reached so start going up
                                isInclineFlat = true;
                                isInclineInc = true;
                            }
                        }
                    }
                }
            }
        }

        //ADD TO THE MAIN LIST
        runSegmentList.addAll( blockRunList );
    }



    /**
     * Used to create a single sprint workout block
     *
     * @param blockTotalTime
     * @param isFirstBlock
     * @param isLastBlock
     */
    private void getSprintsBlock( int blockTotalTime, boolean isFirstBlock, boolean isLastBlock )
    {
        Log.d( TAG, "getSprintsBlock: ");
        // Unlike hills, only the actual first block gets an opening run-up segment. Every other
        // block starts empty and is filled by the loop.
        List<RunSegment> blockRunList = new ArrayList<RunSegment>();
        // isInclineInc and isInclineFlat pick the sprint pattern here. Not flat and increasing
        // gives pick it up + nice and steady pairs. Flat and increasing adds a pick it up after
        // each nice and steady. The other two combinations use only nice and steady plus to the
        // max.
        boolean isInclineInc = random.nextBoolean(); //used to determine first incline: up (true) or down (false)
        boolean isInclineFlat = random.nextBoolean(); //used to determine if the incline is flat after reaching the max

        //randomly choose the next segments from the pre-workout option list
        int walkItOutTime = SPRINTS_WALK_IT_OUT_BLOCKS[(random.nextInt(SPRINTS_WALK_IT_OUT_BLOCKS.length))]; //1,1
        // Every sprint nice and steady is 60 or 90 s, so pace 2 segments can always take a 30 s
        // cut in the correction below.
        int niceAndSteadyTime = SPRINTS_NICE_AND_STEADY_BLOCKS[(random.nextInt(SPRINTS_NICE_AND_STEADY_BLOCKS.length))]; //1,2
        int pickItUpTime = SPRINTS_PICK_IT_UP_BLOCKS[(random.nextInt(SPRINTS_PICK_IT_UP_BLOCKS.length))]; //1,3
        int toTheMaxTime = SPRINTS_TO_THE_MAX_BLOCKS[(random.nextInt(SPRINTS_TO_THE_MAX_BLOCKS.length))];  //1,4

        //if last Segment subtract the walkItOut segment from the totalTime
        if( isLastBlock )
        {
            //ADDING THE WALK IT OUT TIME TO LAST SEGMENT
            blockTotalTime = blockTotalTime - walkItOutTime;
        }

        //---START--SETUP THE FIRST TWO SEGMENTS IN THE LIST----
        if( !isFirstBlock )
        {
            //ADD THE RUN UP SET
            blockRunList.add( new RunSegment( 2, firstSegment, 1));

            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - firstSegment;
        }

        //---END--SETUP THE FIRST TWO SEGMENTS IN THE LIST----

        //set when the nice and steady segment no longer fits after the first pass
        boolean isTwoSegments = false;
        boolean isFirstLoop = true;
        // Each pass ends with a to the max segment unless isTwoSegments is set, so the list is
        // never empty when index 0 is read in the 30 s fold.
        while( blockTotalTime > 0 )
        {
            // A pair is added only when both fit, so a pass never leaves a pick it up without its
            // recovery.
            if( ( isInclineFlat == false && isInclineInc == true ) &&
                    (pickItUpTime + niceAndSteadyTime) <= blockTotalTime )
            {
                //ADD THE SPRINTS OR PICK IT UP SEGMENT
                blockRunList.add( new RunSegment( 3, pickItUpTime, 1));
                //SUBTRACT THE TIME
                blockTotalTime = blockTotalTime - pickItUpTime;

                //ADD THE NICE AND STEADY TIME
                blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));

                //SUBTRACT  TIME
                blockTotalTime = blockTotalTime - niceAndSteadyTime;
            }
            else if( !isFirstLoop )
            {
                //make sure not to add time
                if( niceAndSteadyTime <= blockTotalTime )
                {
                    //ADD THE NICE AND STEADY TIME
                    blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));

                    //SUBTRACT  TIME
                    blockTotalTime = blockTotalTime - niceAndSteadyTime;
                }
                else
                    isTwoSegments = true;
            }

            //ADD SPRINTS OR PICKITUP SEGMENT
            if( isTwoSegments == false && isInclineFlat == true && isInclineInc == true )
            {
                //ADD THE SPRINTS OR PICK IT UP SEGMENT
                if( pickItUpTime <= blockTotalTime )
                {
                    blockRunList.add( new RunSegment( 3, pickItUpTime, 1 ));

                    //SUBTRACT the time
                    blockTotalTime = blockTotalTime - pickItUpTime;
                }
            }

            //ADD FINISH WITH EXTREME SPRINT
            if( isTwoSegments == false )
            {
                if( toTheMaxTime <= blockTotalTime )
                {
                    blockRunList.add( new RunSegment( 4, toTheMaxTime, 1 ));
                    blockTotalTime = blockTotalTime - toTheMaxTime;
                }
                else
                {
                    //subtract just 30 seconds
                    blockRunList.add( new RunSegment( 4, 30, 1 ));
                    // A to the max that doesn't fit is cut to 30 s. With multiples of 30 this
                    // happens only when 30 s is left, so the remainder reaches 0.
                    blockTotalTime = blockTotalTime - 30;
                }
            }

            //test last block to make sure blockTotalTime doesn't go to zero
            if( blockTotalTime == 30 )
            {
                //if last block increase the nice and steady by 30
                if (niceAndSteadyTime <= 60)
                {
                    //simple fix: set the nice and steady to include the additional 30
                    blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                }
                else
                {
                    if( isLastBlock)
                    {
                        //increase the walk it out
                        walkItOutTime = walkItOutTime + 30;
                    }
                    else
                    {
                        //simple fix: set the nice and steady to include the additional 30
                        blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                    }
                }

                blockTotalTime = 0;
            }
            else if( isTwoSegments && blockTotalTime > 30 )
            {
                //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                while( blockTotalTime > 0 )
                {
                    // Only pace 2 and pace 5 segments grow here, 30 s per pass, and blockTotalTime
                    // must be a multiple of 30 for the loop to finish. If the block holds no pace
                    // 2 segment, nothing grows and the loop never ends.
                    for( int i = 0; i < blockRunList.size(); i++ )
                    {
                        if( blockRunList.get( i ).getPace() == 2 ||
                                blockRunList.get( i ).getPace() == 5 )
                            if( blockTotalTime >= 30 )
                            {
                                blockRunList.get( i ).setTime( blockRunList.get(i).getTime() + 30 );
                                blockTotalTime = blockTotalTime - 30;
                            }
                    }
                }
            }

            isFirstLoop = false;
        }

        //ADD THE WALK IT OUT AT THE END IF isLastBlock
        if( isLastBlock )
        {
            // Built after the loop so any 30 s added to walkItOutTime is included.
            blockRunList.add(new RunSegment(5, walkItOutTime, 1));
        }

        //test to see if blockTotalTime went below zero
        boolean blockTotalTimeWentBelowZero = blockTotalTime < 0 ? true : false;
        //convert blockTotalTime to positive
        blockTotalTime = blockTotalTime * -1; //example: -30 * -1 = 30

        //blockTotalTimWentBelow...
        if( blockTotalTimeWentBelowZero )
        {
            //remove 30 seconds from the blocks until the time fits
            while( blockTotalTime > 0 )
            {
                //check pickItUp blocks
                for( int i = blockRunList.size() - 1; i >= 0; i-- )
                {
                    // blockTotalTime now holds the overrun as a positive number, cut 30 s at a
                    // time from the last segment backwards. The ≥ 60 tests read the drawn base
                    // durations, not each segment's current time.
                    if( blockTotalTime >= 30 )
                    {
                        //check the pace
                        if( blockRunList.get( i ).getPace() == 3 && pickItUpTime >= 60)
                        {
                            blockRunList.get( i ).setTime( blockRunList.get( i ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                        else if( blockRunList.get( i ).getPace() == 2 && niceAndSteadyTime >= 60)
                        {
                            blockRunList.get( i ).setTime( blockRunList.get( i ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                    }
                }

                //check the walk it out
                if (blockTotalTime >= 30)
                {
                    //decrease the WalkItOut
                    int lastPace = blockRunList.get(blockRunList.size() - 1).getPace();
                    // The loop needs at least one cuttable segment: a pace 2 segment, a pace 3
                    // whose base is 60 s or more, or a trailing walk-it-out of 60 s or more.
                    // Otherwise it never ends.
                    if ( lastPace == 5 && walkItOutTime >= 60)
                    {
                        blockRunList.get(blockRunList.size() - 1).setTime(blockRunList.get(blockRunList.size() - 1).getTime() - 30);
                        blockTotalTime = blockTotalTime - 30;
                    }
                }
            }
        }

        //ADD TO THE MAIN LIST
        runSegmentList.addAll(blockRunList);

    }



    /**
     * Creates a block for distance running session
     *
     * @param blockTotalTime
     * @param isFirstBlock
     * @param isLastBlock
     */
    private void getDistanceBlock( int blockTotalTime, boolean isFirstBlock, boolean isLastBlock )
    {
        Log.d( TAG, "getDistanceBlock: ");
        // Same structure as hills, but with longer drawn durations and no incline pass.
        List<RunSegment> blockRunList = new ArrayList<RunSegment>();
        boolean isInclineInc = random.nextBoolean(); //used to determine if a to the max segment ends the block
        boolean isInclineFlat = random.nextBoolean(); //used to determine if the nice and steady segments get shorter

        //randomly choose the next segments from the pre-workout option list
        int walkItOutTime = DISTANCE_WALK_IT_OUT_BLOCKS[(random.nextInt(DISTANCE_WALK_IT_OUT_BLOCKS.length))]; //1,1
        int niceAndSteadyTime = DISTANCE_NICE_AND_STEADY_BLOCKS[(random.nextInt(DISTANCE_NICE_AND_STEADY_BLOCKS.length))]; //1,2
        int pickItUpTime = DISTANCE_PICK_IT_UP_BLOCKS[(random.nextInt(DISTANCE_PICK_IT_UP_BLOCKS.length))]; //1,3
        int toTheMaxTime = DISTANCE_TO_THE_MAX_BLOCKS[(random.nextInt(DISTANCE_TO_THE_MAX_BLOCKS.length))];  //1,4

        //reserve the time for the to the max segment at the end
        if( isInclineInc )
        {
            // The to the max time is reserved up front and appended after the loop, so it always
            // closes the block, before any walk-it-out.
            blockTotalTime = blockTotalTime - toTheMaxTime;
        }

        //if last Segment subtract the walkItOut segment from the totalTime
        if( isLastBlock )
        {
            //ADDING THE WALK IT OUT TIME TO LAST SEGMENT
            blockTotalTime = blockTotalTime - walkItOutTime;
        }

        //---START--SETUP THE FIRST TWO SEGMENTS IN THE LIST----
        if( isFirstBlock )
        {
            //ADD THE RUN UP SET
            blockRunList.add( new RunSegment( 2, niceAndSteadyTime, 1 ));

            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - niceAndSteadyTime;
        }
        else
        {
            //ADD THE RUN UP SET
            blockRunList.add( new RunSegment( 2, firstSegment, 1 ));

            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - firstSegment;
        }

        //---END--SETUP THE FIRST TWO SEGMENTS IN THE LIST----

        //set when the nice and steady segment no longer fits after the first pass
        boolean isTwoSegments = false;
        boolean isFirstLoop = true;
        // Segments alternate nice and steady and pick it up until neither fits.
        while( blockTotalTime > 0 )
        {
            //should have a normal set and as well as an intervals set
            if( !isFirstLoop )
            {
                //make sure not to add time
                if( niceAndSteadyTime <= blockTotalTime )
                {
                    //ADD THE NICE AND STEADY TIME
                    blockRunList.add( new RunSegment( 2, niceAndSteadyTime, 1 ));

                    //SUBTRACT  TIME
                    blockTotalTime = blockTotalTime - niceAndSteadyTime;

                    //decrease the niceAndSteadyTime interval
                    if (isInclineFlat && niceAndSteadyTime >= 120 )
                        niceAndSteadyTime = niceAndSteadyTime - 30;
                }
                else
                    isTwoSegments = true;
            }

            //ADD SPRINTS OR PICKITUP SEGMENT
            if ( isTwoSegments == false && pickItUpTime <= blockTotalTime )
            {
                //ADD THE SPRINTS OR PICK IT UP SEGMENT
                blockRunList.add(new RunSegment(3, pickItUpTime, 1));

                //SUBTRACT the time
                blockTotalTime = blockTotalTime - pickItUpTime;
            }

            //test last block to make sure blockTotalTime doesn't go to zero
            if( blockTotalTime == 30 )
            {
                //if last block increase the nice and steady by 30
                if (niceAndSteadyTime <= 150)
                {
                    //simple fix: set the nice and steady to include the additional 30
                    blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                }
                else
                {
                    // Distance nice and steady starts at 60–180 s and drops by 30 s per repeat
                    // while it is 120 s or more, so it never goes below 90 s. Example: 180 → 150 →
                    // 120 → 90.
                    if( isLastBlock)
                    {
                        //increase the walk it out
                        walkItOutTime = walkItOutTime + 30;
                    }
                    else
                    {
                        //simple fix: set the nice and steady to include the additional 30
                        blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                    }
                }

                blockTotalTime = 0;
            }
            else if( isTwoSegments && blockTotalTime > 30 )
            {
                //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                while( blockTotalTime > 0 )
                {
                    // blockTotalTime must stay a multiple of 30 for this loop to finish. Only pace
                    // 2 and pace 5 segments grow.
                    for( int i = 0; i < blockRunList.size(); i++ )
                    {
                        if( blockRunList.get( i ).getPace() == 2 ||
                                blockRunList.get( i ).getPace() == 5 )
                            if( blockTotalTime >= 30 )
                            {
                                blockRunList.get( i ).setTime( blockRunList.get(i).getTime() + 30 );
                                blockTotalTime = blockTotalTime - 30;
                            }
                    }
                }
            }

            isFirstLoop = false;
        }

        //ADD THE TO THE MAX SEGMENT
        if( isInclineInc )
            blockRunList.add( new RunSegment( 4, toTheMaxTime, 1 ));

        //ADD THE WALK IT OUT AT THE END IF isLastBlock
        if( isLastBlock )
        {
            blockRunList.add(new RunSegment(5, walkItOutTime, 1));
        }

        //test to see if blockTotalTime went below zero
        boolean blockTotalTimeWentBelowZero = blockTotalTime < 0 ? true : false;
        //convert blockTotalTime to positive
        blockTotalTime = blockTotalTime * -1; //example: -30 * -1 = 30

        //blockTotalTimWentBelow...
        if( blockTotalTimeWentBelowZero )
        {
            //remove 30 seconds from the blocks until the time fits
            while( blockTotalTime > 0 )
            {
                //check pickItUp blocks
                for( int i = blockRunList.size() - 1; i >= 0; i-- )
                {
                    // Overrun comes only from the reserved to the max, walk-it-out and opening
                    // subtractions; every segment added in the loop was checked to fit.
                    if( blockTotalTime >= 30 )
                    {
                        //check the pace
                        if( blockRunList.get( i ).getPace() == 3 && pickItUpTime >= 60)
                        {
                            blockRunList.get( i ).setTime( blockRunList.get( i ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                        else if( blockRunList.get( i ).getPace() == 2 && niceAndSteadyTime >= 60)
                        {
                            blockRunList.get( i ).setTime( blockRunList.get( i ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                    }
                }

                //check the walk it out
                if (blockTotalTime >= 30)
                {
                    //decrease the WalkItOut
                    int lastPace = blockRunList.get(blockRunList.size() - 1).getPace();
                    if ( lastPace == 5 && walkItOutTime >= 60)
                    {
                        blockRunList.get(blockRunList.size() - 1).setTime(blockRunList.get(blockRunList.size() - 1).getTime() - 30);
                        blockTotalTime = blockTotalTime - 30;
                    }
                }
            }
        }

        //FIX the issue of having same paces back to back
        int lastRunSegmentPace = 0;
        // Any two equal neighbouring paces are split by turning the second into 3 if it was 2, and
        // into 2 otherwise. The comparison uses the updated pace, so 2,2,2 becomes 2,3,2.
        for( int i = 0; i < blockRunList.size(); i++ )
        {
            if( lastRunSegmentPace == blockRunList.get( i ).getPace() )
            {
                //switch the pace
                blockRunList.get( i ).setPace(blockRunList.get(i).getPace() == 2 ? 3 : 2);
            }

            //set the lastSegment Pace
            lastRunSegmentPace = blockRunList.get( i ).getPace();

        }

        //ADD TO THE MAIN LIST
        runSegmentList.addAll( blockRunList );
    }



    /**
     * Mixes up the block build
     *
     * @param blockTotalTime
     * @param runTypeSubList
     * @param isFirstBlock
     * @param isLastBlock
     */
    private void getMixedBlock( int blockTotalTime, List<Integer> runTypeSubList, boolean isFirstBlock, boolean isLastBlock )
    {

        Log.d( TAG, "getMixedBlock: " + Arrays.deepToString( runTypeSubList.toArray()));
        // A mixed block runs one selected type per pass, rotating without repeats. Hill inclines
        // are then applied to the whole block whenever type 1 is included.
        List<RunSegment> blockRunList = new ArrayList<RunSegment>();
        boolean isInclineInc = random.nextBoolean(); //used to determine first incline: up (true) or down (false)
        boolean isInclineFlat = random.nextBoolean(); //used to determine if the incline is flat after reaching the max
        int inclineIncrease = random.nextInt(2) + 1; //used to determine if the incline increase is 1 or 2
        boolean isInclinePatternAlternate = random.nextBoolean(); //used to determine incline increase or decrease after each subsequent pace increase
        boolean includeToTheMaxAtEnd = random.nextBoolean(); //used to determine to add another sprint/pickup at the end of the sub
        boolean isSprintPaceInc = random.nextBoolean(); //sprints: used to pick the pick it up pattern
        boolean isSprintPaceFlat = random.nextBoolean(); //sprints: used to pick the pick it up pattern
        boolean isNiceAndSteadyDecrease = random.nextBoolean(); //distance: used to determine if the nice and steady segments get shorter

        int i = 0;

        //randomly choose the next segments from the pre-workout option list
        int walkItOutTime = HILLS_WALK_IT_OUT_BLOCKS[(random.nextInt(HILLS_WALK_IT_OUT_BLOCKS.length))]; //1,1
        // Walk-it-out always comes from the hills table. When distance is included, nice and
        // steady, pick it up and to the max all come from the distance tables, otherwise from the
        // hills tables, and those lengths are shared by every type in the block.
        int niceAndSteadyTime = runTypeSubList.contains(3) ? DISTANCE_NICE_AND_STEADY_BLOCKS[(random.nextInt(DISTANCE_NICE_AND_STEADY_BLOCKS.length))] : HILLS_NICE_AND_STEADY_BLOCKS[(random.nextInt(HILLS_NICE_AND_STEADY_BLOCKS.length))]; //1,2
        int PickItUpTime = runTypeSubList.contains(3) ? DISTANCE_PICK_IT_UP_BLOCKS[(random.nextInt(DISTANCE_PICK_IT_UP_BLOCKS.length))] : HILLS_PICK_IT_UP_BLOCKS[(random.nextInt(HILLS_PICK_IT_UP_BLOCKS.length))]; //1,3
        int toTheMaxTime = runTypeSubList.contains(3) ? DISTANCE_TO_THE_MAX_BLOCKS[(random.nextInt(DISTANCE_TO_THE_MAX_BLOCKS.length))] : HILLS_TO_THE_MAX_BLOCKS[(random.nextInt(HILLS_TO_THE_MAX_BLOCKS.length))];  //1,4

        //if last Segment subtract the walkItOut segment from the totalTime
        if( isLastBlock )
        {
            //ADDING THE WALK IT OUT TIME TO LAST SEGMENT
            blockTotalTime = blockTotalTime - walkItOutTime;
        }

        //---START--SETUP THE FIRST TWO SEGMENTS IN THE LIST----
        if( isFirstBlock )
        {
            //ADD THE NICE AND STEADY TIME
            blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));
            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - niceAndSteadyTime;
        }
        else
        {
            //ADD THE RUN UP SET
            blockRunList.add(new RunSegment(2, firstSegment, 1));
            //SUBTRACT TIME
            blockTotalTime = blockTotalTime - firstSegment;
        }

        //---END--SETUP THE FIRST TWO SEGMENTS IN THE LIST----

        //set when the nice and steady segment no longer fits after the first pass
        boolean isTwoSegments = false;
        // isTwoSegments carries across passes: once any type finds no room for a nice and steady,
        // no pass of any type adds segments again.
        boolean isFirstLoop = true;
        //get first random type
        int randomType = runTypeSubList.get( random.nextInt(runTypeSubList.size()) );
        List<Integer> chosenTypes = new ArrayList<Integer>();
        chosenTypes.add( randomType );
        // Each case mirrors the matching single-type builder, but uses the block-wide durations
        // and pattern flags drawn above.
        while( blockTotalTime > 0 )
        {
            switch ( randomType )
            {
                case 1:
                {
                    //hills
                    if( !isFirstLoop )
                    {
                        //make sure not to add time
                        if( niceAndSteadyTime <= blockTotalTime )
                        {
                            //ADD THE NICE AND STEADY TIME
                            blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));

                            //SUBTRACT  TIME
                            blockTotalTime = blockTotalTime - niceAndSteadyTime;
                        }
                        else
                            isTwoSegments = true;
                    }

                    //ADD SPRINTS OR PICKITUP SEGMENT
                    if( isTwoSegments == false )
                    {
                        if( isInclinePatternAlternate )
                        {
                            if( niceAndSteadyTime <= blockTotalTime )
                            {
                                //ADD THE NICE AND STEADY TIME
                                blockRunList.add(new RunSegment(2, niceAndSteadyTime, 1));

                                //SUBTRACT  TIME
                                blockTotalTime = blockTotalTime - niceAndSteadyTime;
                            }
                        }
                        else if( PickItUpTime <= blockTotalTime )
                        {
                            //ADD THE SPRINTS OR PICK IT UP SEGMENT
                            blockRunList.add( new RunSegment( 3, PickItUpTime, 1 ));

                            //SUBTRACT the time
                            blockTotalTime = blockTotalTime - PickItUpTime;
                        }
                    }

                    //ADD FINISH WITH EXTREME SPRINT
                    if( isTwoSegments == false && includeToTheMaxAtEnd && toTheMaxTime <= blockTotalTime )
                    {
                        blockRunList.add( new RunSegment( 4, toTheMaxTime, 1 ));
                        blockTotalTime = blockTotalTime - toTheMaxTime;
                    }

                    //test last block to make sure blockTotalTime doesn't go to zero
                    if( blockTotalTime == 30 )
                    {
                        //if last block increase the nice and steady by 30
                        if (niceAndSteadyTime <= 60)
                        {
                            //simple fix: set the nice and steady to include the additional 30
                            blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                        }
                        else
                        {
                            if( isLastBlock)
                            {
                                //increase the walk it out
                                walkItOutTime = walkItOutTime + 30;
                            }
                            else
                            {
                                //simple fix: set the nice and steady to include the additional 30
                                blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                            }
                        }

                        blockTotalTime = 0;
                    }
                    else if( isTwoSegments && blockTotalTime > 30 )
                    {
                        //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                        while( blockTotalTime > 0 )
                        {
                            // As in getHillsBlock, no pace 5 entry exists yet, so only indexes 0
                            // and 1 grow.
                            for( int c = 0; c < blockRunList.size(); c++ )
                            {
                                if( c == 0 )
                                {
                                    if( blockTotalTime >= 30 )
                                    {
                                        blockRunList.get( c ).setTime( blockRunList.get(c).getTime() + 30 );
                                        blockTotalTime = blockTotalTime - 30;
                                    }
                                }
                                else if( c == 1 && blockRunList.get( c ).getPace() != 5 )
                                {
                                    if( blockTotalTime >= 30 )
                                    {
                                        blockRunList.get( c ).setTime( blockRunList.get(c).getTime() + 30 );
                                        blockTotalTime = blockTotalTime - 30;
                                    }
                                }
                                else
                                {
                                    if( blockRunList.get( c ).getPace() == 5 )
                                    {
                                        if( blockTotalTime >= 30 )
                                        {
                                            blockRunList.get( c ).setTime( blockRunList.get(c).getTime() + 30 );
                                            blockTotalTime = blockTotalTime - 30;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 2:
                {
                    //sprints
                    if( (isSprintPaceFlat == false && isSprintPaceInc == true) &&
                            (PickItUpTime + niceAndSteadyTime) <= blockTotalTime )
                    {
                        //ADD THE SPRINTS OR PICK IT UP SEGMENT
                        blockRunList.add( new RunSegment( 3, PickItUpTime, 1));
                        //SUBTRACT THE TIME
                        blockTotalTime = blockTotalTime - PickItUpTime;

                        //ADD THE NICE AND STEADY TIME
                        blockRunList.add( new RunSegment( 2, niceAndSteadyTime, 1 ));

                        //SUBTRACT  TIME
                        blockTotalTime = blockTotalTime - niceAndSteadyTime;
                    }
                    else if( !isFirstLoop )
                    {
                        //make sure not to add time
                        if( niceAndSteadyTime <= blockTotalTime )
                        {
                            //ADD THE NICE AND STEADY TIME
                            blockRunList.add( new RunSegment( 2, niceAndSteadyTime, 1) );

                            //SUBTRACT  TIME
                            blockTotalTime = blockTotalTime - niceAndSteadyTime;
                        }
                        else
                            isTwoSegments = true;
                    }

                    //ADD SPRINTS OR PICKITUP SEGMENT
                    if( isTwoSegments == false && isSprintPaceInc == true && isSprintPaceFlat == true )
                    {
                        //ADD THE SPRINTS OR PICK IT UP SEGMENT
                        if( PickItUpTime <= blockTotalTime )
                        {
                            blockRunList.add( new RunSegment( 3, PickItUpTime, 1 ));

                            //SUBTRACT the time
                            blockTotalTime = blockTotalTime - PickItUpTime;
                        }
                    }

                    //ADD FINISH WITH EXTREME SPRINTS
                    if( isTwoSegments == false )
                    {
                        // A to the max that doesn't fit is cut to 30 s, which can drive
                        // blockTotalTime below zero; the correction after the loop recovers that.
                        if( toTheMaxTime <= blockTotalTime )
                        {
                            blockRunList.add( new RunSegment( 4, toTheMaxTime, 1 ));
                            blockTotalTime = blockTotalTime - toTheMaxTime;
                        }
                        else
                        {
                            //subtract just 30 seconds
                            blockRunList.add( new RunSegment( 4, 30, 1 ));
                            blockTotalTime = blockTotalTime - 30;
                        }
                    }

                    //test last block to make sure blockTotalTime doesn't go to zero
                    if( blockTotalTime == 30 )
                    {
                        //if last block increase the nice and steady by 30
                        if (niceAndSteadyTime <= 60)
                        {
                            //simple fix: set the nice and steady to include the additional 30
                            blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                        }
                        else
                        {
                            if( isLastBlock)
                            {
                                //increase the walk it out
                                walkItOutTime = walkItOutTime + 30;
                            }
                            else
                            {
                                //simple fix: set the nice and steady to include the additional 30
                                blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                            }
                        }

                        blockTotalTime = 0;
                    }
                    else if( isTwoSegments && blockTotalTime > 30 )
                    {
                        //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                        while( blockTotalTime > 0 )
                        {
                            for( int c = 0; c < blockRunList.size(); c++ )
                            {
                                if( blockRunList.get( c ).getPace() == 2 ||
                                        blockRunList.get( c ).getPace() == 5 )
                                    if( blockTotalTime >= 30 )
                                    {
                                        blockRunList.get( c ).setTime( blockRunList.get(c).getTime() + 30 );
                                        blockTotalTime = blockTotalTime - 30;
                                    }
                            }
                        }
                    }
                    break;
                }
                // Shortens nice and steady the same way as the distance builder, and the shorter
                // value stays in effect for the passes of the other types that follow.
                case 3:
                {
                    //distance
                    //should have a normal set and as well as an intervals set
                    if( !isFirstLoop )
                    {
                        //make sure not to add time
                        if( niceAndSteadyTime <= blockTotalTime )
                        {
                            //ADD THE NICE AND STEADY TIME
                            blockRunList.add( new RunSegment( 2, niceAndSteadyTime, 1 ));

                            //SUBTRACT  TIME
                            blockTotalTime = blockTotalTime - niceAndSteadyTime;

                            //decrease the niceAndSteadyTime interval
                            if (isNiceAndSteadyDecrease && niceAndSteadyTime >= 120 )
                                niceAndSteadyTime = niceAndSteadyTime - 30;
                        }
                        else
                            isTwoSegments = true;
                    }

                    //ADD SPRINTS OR PICKITUP SEGMENT
                    if ( isTwoSegments == false && PickItUpTime <= blockTotalTime )
                    {
                        //ADD THE SPRINTS OR PICK IT UP SEGMENT
                        blockRunList.add(new RunSegment(3, PickItUpTime, 1));

                        //SUBTRACT the time
                        blockTotalTime = blockTotalTime - PickItUpTime;
                    }

                    //test last block to make sure blockTotalTime doesn't go to zero
                    if( blockTotalTime == 30 )
                    {
                        //if last block increase the nice and steady by 30
                        if (niceAndSteadyTime <= 150)
                        {
                            //simple fix: set the nice and steady to include the additional 30
                            blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                        }
                        else
                        {
                            if( isLastBlock)
                            {
                                //increase the walk it out
                                walkItOutTime = walkItOutTime + 30;
                            }
                            else
                            {
                                //simple fix: set the nice and steady to include the additional 30
                                blockRunList.get(0).setTime(blockRunList.get(0).getTime() + 30);
                            }
                        }

                        blockTotalTime = 0;
                    }
                    else if( isTwoSegments && blockTotalTime > 30 )
                    {
                        //Still has more time left ADD to the blocks (1 or 2 segment blocks)
                        while( blockTotalTime > 0 )
                        {
                            for( int c = 0; c < blockRunList.size(); c++ )
                            {
                                if( blockRunList.get( c ).getPace() == 2 ||
                                        blockRunList.get( c ).getPace() == 5 )
                                    if( blockTotalTime >= 30 )
                                    {
                                        blockRunList.get( c ).setTime( blockRunList.get(c).getTime() + 30 );
                                        blockTotalTime = blockTotalTime - 30;
                                    }
                            }
                        }
                    }
                    break;
                }
            }

            //get a new random workout type
            if( chosenTypes.size() == runTypeSubList.size() )
                chosenTypes.clear();

            //choose a random type
            boolean needType = true;

            // Same rejection loop as createOnlySingleTypeBlocks: runTypeSubList must hold distinct
            // values, or once all distinct values are used this never ends. With one type the list
            // is cleared every pass and that type repeats.
            while( needType )
            {
                int type = runTypeSubList.get( random.nextInt(runTypeSubList.size()) );

                if( !chosenTypes.contains( type ) )
                {
                    chosenTypes.add( type );
                    randomType = type;
                    needType = false;
                }
            }

            // A new type is drawn even after the last pass; the draw is simply unused then.
            isFirstLoop = false;
        }

        //ADD THE WALK IT OUT AT THE END IF isLastBlock
        if( isLastBlock )
        {
            // Built after the loop so any 30 s added to walkItOutTime is included.
            blockRunList.add( new RunSegment( 5, walkItOutTime, 1 ));
        }

        //test to see if blockTotalTime went below zero
        boolean blockTotalTimeWentBelowZero = blockTotalTime < 0 ? true : false;
        //convert blockTotalTime to positive
        blockTotalTime = blockTotalTime * -1; //example: -30 * -1 = 30

        //blockTotalTimWentBelow...
        if( blockTotalTimeWentBelowZero )
        {
            //remove 30 seconds from the blocks until the time fits
            while( blockTotalTime > 0 )
            {
                //check pickItUp blocks
                for( int c = blockRunList.size() - 1; c >= 0; c-- )
                {
                    // The ≥ 60 tests read the drawn base durations, which may be the distance
                    // values; the loop ends only once enough 30 s cuts are found.
                    if( blockTotalTime >= 30 )
                    {
                        //check the pace
                        if( blockRunList.get( c ).getPace() == 3 && PickItUpTime >= 60)
                        {
                            blockRunList.get( c ).setTime( blockRunList.get( c ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                        else if( blockRunList.get( c ).getPace() == 2 && niceAndSteadyTime >= 60)
                        {
                            blockRunList.get( c ).setTime( blockRunList.get( c ).getTime() - 30 );
                            blockTotalTime = blockTotalTime - 30;
                        }
                    }
                }

                //check the walk it out
                if (blockTotalTime >= 30)
                {
                    //decrease the WalkItOut
                    if ( blockRunList.get(blockRunList.size() - 1).getPace() == 5 && walkItOutTime >= 60)
                    {
                        blockRunList.get(blockRunList.size() - 1).setTime(blockRunList.get(blockRunList.size() - 1).getTime() - 30);
                        blockTotalTime = blockTotalTime - 30;
                    }
                }
            }
        }

        //FIX the issue of having pick it up paces back to back
        int lastRunSegmentPace = 0;
        // Unlike the distance builder, only back-to-back pick it ups are split, by turning the
        // second one into a nice and steady.
        for( i = 0; i < blockRunList.size(); i++ )
        {
            if( lastRunSegmentPace == 3 &&
                    blockRunList.get( i ).getPace() == 3 )
            {
                //switch to nice and steady
                blockRunList.get( i ).setPace( 2 );
            }

            //set the lastSegment Pace
            lastRunSegmentPace = blockRunList.get( i ).getPace();
        }

        //set the hills inclines
        if( runTypeSubList.contains( 1 ) )
        {
            //count the number of high intervals to allow the incline to flatten out
            int numOfHighIntervals = 0;
            // The incline pass sees every segment in the block, so sprint and distance segments of
            // the right pace also get hill inclines.
            for( i = 0; i < blockRunList.size(); i++ )
            {
                if( isInclinePatternAlternate )
                {
                    if (i != 0 && blockRunList.get(i).getPace() == 2)
                        numOfHighIntervals++;
                }
                else
                {
                    if (i != 0 && blockRunList.get(i).getPace() == 3 )
                        numOfHighIntervals++;
                }
            }

            //this is used to make sure the pattern stops at the hump of the mountain
            int halfOfHighIntervals = numOfHighIntervals / 2;

            //this is the value used to increase the incline
            int inclineIntervalValue;
            boolean maxInclineStepIsReached;
            // Same start values, clamping and reversal as getHillsBlock; see the worked numbers
            // there.
            if( isInclineInc == true )
            {
                inclineIntervalValue = inclineIncrease + 1;
                if( inclineIntervalValue >= 12 )
                    maxInclineStepIsReached = true;
                else
                    maxInclineStepIsReached = false;
            }
            else
            {
                //set the value optimized if isInclineFlat
                if( isInclineFlat == true )
                {
                    inclineIntervalValue = halfOfHighIntervals * inclineIncrease;
                    maxInclineStepIsReached = false;
                }
                else
                {
                    //get number of high intervals
                    inclineIntervalValue = numOfHighIntervals * inclineIncrease;
                    if (inclineIntervalValue >= 12)
                        maxInclineStepIsReached = true;
                    else
                        maxInclineStepIsReached = false;
                }

                //do this to max out the incline early for flat hills
                if( inclineIntervalValue >= 12 )
                    inclineIntervalValue = 12;
            }

            //set the incline of the high intervals
            int j = 0; //used the maintain High intervals
            boolean needToAlternate = true; //used to set the number of intervals to be set the same
            for( i = 0; i < blockRunList.size(); i++ )
            {
                if( isInclinePatternAlternate )
                {
                    //skip the sprint first block
                    if (i != 0 &&
                            blockRunList.get(i).getPace() == 2)
                    {
                        if (isInclineFlat == false && maxInclineStepIsReached == true && includeToTheMaxAtEnd == false)
                        {
                            if (needToAlternate)
                            {
                                blockRunList.get(i).setIncline(inclineIntervalValue);
                                j++;

                                if( isInclineInc == true )
                                {
                                    //increase the interval
                                    inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                    if( inclineIntervalValue >= 12 )
                                        inclineIntervalValue = 12;
                                }
                                else
                                {
                                    //decrease the interval
                                    inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                    if( inclineIntervalValue <= 1 )
                                        inclineIntervalValue = 1;
                                }

                                // set to add to high intervals next time
                                needToAlternate = false;
                            }
                            else
                                needToAlternate = true;
                        }
                        else
                        {
                            blockRunList.get(i).setIncline(inclineIntervalValue);
                            j++;
                        }

                        //if this is not reached change the incline
                        if( maxInclineStepIsReached == false )
                        {
                            if( isInclineFlat == true && j > halfOfHighIntervals )
                            {
                                if( isInclineInc == true )
                                {
                                    inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                    if (inclineIntervalValue >= 12)
                                    {
                                        inclineIntervalValue = 12;

                                        //the top is reached so start going down
                                        isInclineFlat = true;
                                        isInclineInc = false;
                                    }
                                }
                                else
                                {
                                    inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                    if (inclineIntervalValue <= 1)
                                    {
                                        inclineIntervalValue = 1;

                                        //the bottom is reached so start going up
                                        isInclineFlat = true;
                                        isInclineInc = true;
                                    }
                                }
                            }
                            else
                            {
                                if( isInclineInc == true )
                                {
                                    inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                    if (inclineIntervalValue >= 12)
                                    {
                                        inclineIntervalValue = 12;

                                        //the top is reached so start going down
                                        isInclineFlat = true;
                                        isInclineInc = false;
                                    }
                                }
                                else
                                {
                                    inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                    if (inclineIntervalValue <= 1)
                                    {
                                        inclineIntervalValue = 1;

                                        //the bottom is reached so start going up
                                        isInclineFlat = true;
                                        isInclineInc = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    //skip the sprint first block
                    if( i != 0 &&
                            blockRunList.get( i ).getPace() == 3 )
                    {
                        blockRunList.get( i ).setIncline( inclineIntervalValue );
                        j++;

                        if( isInclineFlat == true && j > halfOfHighIntervals )
                        {
                            if( isInclineInc == true )
                            {
                                inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                if( inclineIntervalValue >= 12 )
                                {
                                    inclineIntervalValue = 12;

                                    //the top is reached so start going down
                                    isInclineFlat = true;
                                    isInclineInc = false;
                                }
                            }
                            else
                            {
                                inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                if( inclineIntervalValue <= 1 )
                                {
                                    inclineIntervalValue = 1;

                                    //the bottom is reached so start going up
                                    isInclineFlat = true;
                                    isInclineInc = true;
                                }
                            }
                        }
                        else
                        {
                            if( isInclineInc == true )
                            {
                                inclineIntervalValue = inclineIntervalValue + inclineIncrease;

                                if( inclineIntervalValue >= 12 )
                                {
                                    inclineIntervalValue = 12;

                                    //the top is reached so start going down
                                    isInclineFlat = true;
                                    isInclineInc = false;
                                }
                            }
                            else
                            {
                                inclineIntervalValue = inclineIntervalValue - inclineIncrease;

                                if( inclineIntervalValue <= 1 )
                                {
                                    inclineIntervalValue = 1;

                                    //the bottom is reached so start going up
                                    isInclineFlat = true;
                                    isInclineInc = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        //ADD TO THE MAIN LIST
        runSegmentList.addAll( blockRunList );
    }



    private int getNextTimeFrameDown( int val )
    {
        // Steps down one minute; there is no lower bound, so inputs below 60 come out zero or
        // negative.
        val = val - 60;
        return val;
    }



    /**
     * End the run creation
     */
    private void endRun()
    {
        //add cool down segment
        runSegmentList.add(new RunSegment(6, coolDown, 1));

        // The cool down (pace 6) is always the final segment. The listener gets the raw time units
        // and the original ids, not the mapped codes, and it is called before the constructor
        // returns.
        listener.onTreadRizeComplete( mainActivity.getUser(), run, time, runTypeOriginal, reTreadRize, reTreadrizeCount );
    }

    /**
     * Implemented by the caller to receive the finished run.
     */
    public interface OnTreadRizeToolListener {
        void onTreadRizeComplete(User user, Run run, int time, List<Integer> runType, boolean reTreadRize, int reTreadRizeCount);
    }

}
