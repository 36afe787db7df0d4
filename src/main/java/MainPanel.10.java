import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

/**
 * A Swing panel that also acts as its own Runnable and as listener for mouse, key, action, item
 * and component events. The explosion and smoke state below is kept in parallel arrays, one set
 * per surface group.
 */
public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener
{
    /**
     * Start offsets of each effect group into objDistance and objVisible. Element i of a group
     * uses slot start + i, so blocks must not overlap.
     */
    private int onCraftExplStartIndex, onCraftSmokeStartIndex;
    private int onShipExplStartIndex, onShipSmokeStartIndex;
    private int onGrndExplStartIndex, onGrndSmokeStartIndex;
    private int onHillExplStartIndex, onHillSmokeStartIndex;
    private int onBldgExplStartIndex, onBldgSmokeStartIndex;
    private int onBoxExplStartIndex, onBoxSmokeStartIndex;

    /**
     * Per-slot distance from the observer, set from PRJ.distance only when the slot is visible and
     * drawn.
     */
    private int[] objDistance;
    /**
     * Per-slot visibility, rewritten every cycle by setExplSmoke.
     */
    private boolean[] objVisible;

    // the unique Craft
    private Craft craft = new Craft(0.25);

    /**
     * Explosions on the ship are positioned through ship.explPos before projection.
     */
    private AirShip ship;

    /**
     * Explosion positions on buildings. Entries 0 to onBldgExpls - 1 are live, and removal shifts
     * later entries down, so order is oldest first.
     */
    private double[] onBldgCX;
    private double[] onBldgCY;
    private double[] onBldgCZ;
    /**
     * Age of each building explosion in cycles. It triggers smoke at 4, and the explosion is
     * removed when the age exceeds 8.
     */
    private int[] onBldgTimes;

    /**
     * Live counts. Explosions are capped only by the array sizes, while smoke is capped at 5 for
     * buildings.
     */
    private int onBldgExpls;
    private int onBldgSmokes;

    // explosion propertyes on Bldg
    private int[] onBlExplX;
    private int[] onBlExplY;
    private int[] onBlExplSize;
    // smoke propertyes on Bldg
    private int[] onBlSmokeX;
    private int[] onBlSmokeY;
    private int[] onBlSmokeSize;
    // smoke pre-positions on Bldg
    private int[][] onBlSmokePreX;
    private int[][] onBlSmokePreY;
    private int[][] onBlSmokePreSize;
    // number of smoke pre-positions to be drawn on Bldg
    private int[] onBlPreSmokes;
    // visibility of smoke particles on Bldg
    private boolean[][] onBlSmokeV;
    // smoke propertyes on Bldg
    private double[] onBldgSmokeCX;
    private double[] onBldgSmokeCY;
    private double[] onBldgSmokeCZ;
    private double[][] onBldgSmokePreCX;
    private double[][] onBldgSmokePreCY;
    private double[][] onBldgSmokePreCZ;
    /**
     * Blur factor, starting at 1.0 and decaying while above 0.1.
     */
    private double[] onBldgSmokeBlur;
    /**
     * Times counts up through growth and spreading, then counts down during shrinking. The element
     * is removed below 2.
     */
    private int[] onBldgSmokeTimes;
    /**
     * MTimes follows Times until it reaches 8, then freezes, marking the end of growth.
     */
    private int[] onBldgSmokeMTimes;
    /**
     * TTimes is 0 during growth, then copies Times during spreading. It freezes at the spread
     * limit, which starts the shrink phase.
     */
    private int[] onBldgSmokeTTimes;

    private double[] onBoxCX;
    private double[] onBoxCY;
    private double[] onBoxCZ;
    private int[] onBoxTimes;

    private int onBoxExpls;
    private int onBoxSmokes;

    // explosion propertyes on Box
    private int[] onBoExplX;
    private int[] onBoExplY;
    private int[] onBoExplSize;
    // smoke propertyes on Box
    private int[] onBoSmokeX;
    private int[] onBoSmokeY;
    private int[] onBoSmokeSize;
    // smoke pre-positions on Box
    private int[][] onBoSmokePreX;
    private int[][] onBoSmokePreY;
    private int[][] onBoSmokePreSize;
    // number of smoke pre-positions to be drawn on Box
    private int[] onBoPreSmokes;
    // visibility of smoke particles on Box
    private boolean[][] onBoSmokeV;
    // smoke propertyes on Box
    private double[] onBoxSmokeCX;
    private double[] onBoxSmokeCY;
    private double[] onBoxSmokeCZ;
    private double[][] onBoxSmokePreCX;
    private double[][] onBoxSmokePreCY;
    private double[][] onBoxSmokePreCZ;
    private double[] onBoxSmokeBlur;
    private int[] onBoxSmokeTimes;
    private int[] onBoxSmokeMTimes;
    private int[] onBoxSmokeTTimes;

    private double[] onGrndCX;
    private double[] onGrndCY;
    private double[] onGrndCZ;
    private int[] onGrndTimes;

    private int onGrndExpls;
    private int onGrndSmokes;

    // explosion propertyes on Grnd
    private int[] onGrExplX;
    private int[] onGrExplY;
    private int[] onGrExplSize;
    // smoke propertyes on Grnd
    private int[] onGrSmokeX;
    private int[] onGrSmokeY;
    private int[] onGrSmokeSize;
    // smoke pre-positions on Grnd
    private int[][] onGrSmokePreX;
    private int[][] onGrSmokePreY;
    private int[][] onGrSmokePreSize;
    // number of smoke pre-positions to be drawn on Grnd
    private int[] onGrPreSmokes;
    // visibility of smoke particles on Grnd
    private boolean[][] onGrSmokeV;
    // smoke propertyes on Grnd
    private double[] onGrndSmokeCX;
    private double[] onGrndSmokeCY;
    private double[] onGrndSmokeCZ;
    private double[][] onGrndSmokePreCX;
    private double[][] onGrndSmokePreCY;
    private double[][] onGrndSmokePreCZ;
    private double[] onGrndSmokeBlur;
    private int[] onGrndSmokeTimes;
    private int[] onGrndSmokeMTimes;
    private int[] onGrndSmokeTTimes;

    private double[] onHillCX;
    private double[] onHillCY;
    private double[] onHillCZ;
    private int[] onHillTimes;

    private int onHillExpls;
    private int onHillSmokes;

    // explosion propertyes on Hill
    private int[] onHiExplX;
    private int[] onHiExplY;
    private int[] onHiExplSize;
    // smoke propertyes on Hill
    private int[] onHiSmokeX;
    private int[] onHiSmokeY;
    private int[] onHiSmokeSize;
    // smoke pre-positions on Hill
    private int[][] onHiSmokePreX;
    private int[][] onHiSmokePreY;
    private int[][] onHiSmokePreSize;
    // number of smoke pre-positions to be drawn on Hill
    private int[] onHiPreSmokes;
    // visibility of smoke particles on Hill
    private boolean[][] onHiSmokeV;
    // smoke propertyes on Hill
    private double[] onHillSmokeCX;
    private double[] onHillSmokeCY;
    private double[] onHillSmokeCZ;
    private double[][] onHillSmokePreCX;
    private double[][] onHillSmokePreCY;
    private double[][] onHillSmokePreCZ;
    private double[] onHillSmokeBlur;
    private int[] onHillSmokeTimes;
    private int[] onHillSmokeMTimes;
    private int[] onHillSmokeTTimes;

    /**
     * Craft explosion coordinates, passed to craft.explPos each cycle rather than projected
     * directly.
     */
    private double[] onCraftCX;

    /**
     * Advances every explosion and smoke element by one cycle and projects it to screen
     * coordinates for drawing. Within each group, the explosion pass runs before the smoke pass. A
     * smoke element spawned this call is therefore projected in the same call at Times 0. Screen
     * positions are PRJ.dcx and PRJ.dcy offset by gcx and gcy, and they are written only when
     * PRJ.displayPos returns true.
     */
    private void setExplSmoke()
    {
        int i1;
        int i2;

        for (int i=0; i<onCraftExpls; i++)
        {
            onCraftTimes[i] = onCraftTimes[i]+1;  // age of the explosion in cycles

            // Each group owns a block of slots in objVisible and objDistance, beginning at its
            // start index, and explosion i writes slot start + i. The block must be at least as
            // large as the group's largest count. Nothing here caps explosion counts.
            i1 = onCraftExplStartIndex + i;
            // explPos leaves its result in craft.explCX, explCY and explCZ. It must be called for
            // each element right before those fields are read, or the previous element's position
            // would be used.
            craft.explPos(onCraftCX[i], onCraftCY[i], onCraftCZ[i]);
            // objVisible is overwritten every cycle. When it is false, the screen position and
            // size below keep their values from the last visible cycle.
            objVisible[i1] = PRJ.displayPos(craft.explCX, craft.explCY, craft.explCZ);
            if (objVisible[i1])
            {
                objDistance[i1] = PRJ.distance;
                onCrExplX[i] = PRJ.dcx+gcx;
                onCrExplY[i] = PRJ.dcy+gcy;
                // Example: at ppr 0.5 this gives 10.
                onCrExplSize[i] = (int)(PRJ.ppr*20.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            // Each explosion spawns exactly one smoke element, on its fourth cycle. Every
            // explosion lives longer than 4 cycles, so none is removed before spawning.
            if (onCraftTimes[i] == 4)
            {
                // When the list is full, the oldest element in slot 0 is evicted by shifting all
                // others down one. The new element then always goes at the end. The count must
                // never exceed 10, because onCrSmokeV is allocated with 10 rows.
                if (onCraftSmokes == 10)   // only 10 smoke elements allowed
                {
                    onCraftSmokes--;
                    for (i2=0; i2<onCraftSmokes; i2++)
                    {
                        onCraftSmokeCX[i2] = onCraftSmokeCX[i2+1];
                        onCraftSmokeCY[i2] = onCraftSmokeCY[i2+1];
                        onCraftSmokeCZ[i2] = onCraftSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onCraftSmokePreCX[i2][i3] = onCraftSmokePreCX[i2+1][i3];
                            onCraftSmokePreCY[i2][i3] = onCraftSmokePreCY[i2+1][i3];
                            onCraftSmokePreCZ[i2][i3] = onCraftSmokePreCZ[i2+1][i3];
                        }
                        onCraftSmokeTimes[i2] = onCraftSmokeTimes[i2+1];
                        onCraftSmokeMTimes[i2] = onCraftSmokeMTimes[i2+1];
                        onCraftSmokeTTimes[i2] = onCraftSmokeTTimes[i2+1];
                        onCraftSmokeBlur[i2] = onCraftSmokeBlur[i2+1];
                    }
                }
                onCraftSmokeCX[onCraftSmokes] = onCraftCX[i];
                onCraftSmokeCY[onCraftSmokes] = onCraftCY[i];
                onCraftSmokeCZ[onCraftSmokes] = onCraftCZ[i];
                // All 8 pre-positions start at the explosion's stored coordinates. Only slot 0 is
                // replaced by the projected base on the first cycle. Higher slots are not read
                // until Times reaches them.
                for (int i3=0; i3<8; i3++)
                {
                    onCraftSmokePreCX[onCraftSmokes][i3] = onCraftCX[i];
                    onCraftSmokePreCY[onCraftSmokes][i3] = onCraftCY[i];
                    onCraftSmokePreCZ[onCraftSmokes][i3] = onCraftCZ[i];
                }
                // All three counters start at 0, which places the new element in the growth phase
                // on its first smoke cycle.
                onCraftSmokeTimes[onCraftSmokes] = 0;
                onCraftSmokeMTimes[onCraftSmokes] = 0;
                onCraftSmokeTTimes[onCraftSmokes] = 0;
                // Blur starts at 1.0 and changes only in the smoke loop below.
                onCraftSmokeBlur[onCraftSmokes] = 1.0;
                onCraftSmokes++;
            }

            // Times reaches 21 before removal, so the explosion is still projected on its final
            // cycle.
            if (onCraftTimes[i] > 20)   // explosion is removed after 20 cycles
            {
                onCraftExpls--;
                for (i2=i; i2<onCraftExpls; i2++)
                {
                    onCraftCX[i2] = onCraftCX[i2+1];
                    onCraftCY[i2] = onCraftCY[i2+1];
                    onCraftCZ[i2] = onCraftCZ[i2+1];
                    onCraftTimes[i2] = onCraftTimes[i2+1];
                }
                // Step back one slot. The explosion just shifted into slot i has not been aged
                // this cycle yet, and without this it would skip a cycle and its smoke trigger
                // could be missed.
                i--;
            }
        }

        // A fresh all-false grid is made on every call. Any particle not projected in this cycle
        // therefore reads as invisible. This includes particles of elements that are off screen,
        // too close, or beyond the live slot count. The 10 rows match the craft smoke cap.
        onCrSmokeV = new boolean[10][8];
        for (int i=0; i<onCraftSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            // Blur decays by 10% per cycle until it reaches 0.1 or below. 0.9 to the 21st power is
            // about 0.109 and to the 22nd about 0.098, so it stops after 22 cycles near 0.098.
            if (onCraftSmokeBlur[i] >0.1)
            {
                onCraftSmokeBlur[i] = onCraftSmokeBlur[i]*0.9;
            }
            // move smoke up and sideways
            i1 = onCraftSmokeStartIndex + i;
            // The smoke base is recomputed through craft.explPos every cycle rather than stored.
            // Slot 0 of the pre-positions is reset to this base below, so each new trail point
            // starts from the current result.
            craft.explPos(onCraftSmokeCX[i], onCraftSmokeCY[i], onCraftSmokeCZ[i]);
            objVisible[i1] = PRJ.displayPos(craft.explCX, craft.explCY, craft.explCZ);
            if (objVisible[i1])
            {
                if (PRJ.ppr < 2.0)  // 2.0 imposed for not drawing smoke elements that are too close
                {
                    // Distance is recorded only for elements that pass the ppr limit. A too-close
                    // element is marked invisible below and keeps its old distance.
                    objDistance[i1] = PRJ.distance;
                    onCrSmokeX[i] = PRJ.dcx+gcx;
                    onCrSmokeY[i] = PRJ.dcy+gcy;
                    // Example: at ppr 0.5 the base size is 20. Any element drawn here has ppr
                    // below 2.0, so it is below 80.
                    onCrSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onCraftSmokeMTimes[i] < 8)
                    {
                        // Each pre-position moves one slot older. During growth only slots 0 to
                        // Times are live, so the shift starts at Times, and slot 0 receives the
                        // current base below.
                        for (i2=onCraftSmokeTimes[i]; i2>0; i2--)
                        {
                            onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                            onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                            onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                        }
                        onCraftSmokePreCX[i][0] = craft.explCX;
                        onCraftSmokePreCY[i][0] = craft.explCY;
                        onCraftSmokePreCZ[i][0] = craft.explCZ;

                        // The bound is inclusive, so growth jitters and projects Times + 1 slots.
                        // Example: at Times 3, slots 0 to 3 are updated.
                        for (i2=0; i2<=onCraftSmokeTimes[i]; i2++)
                        {
                            // The jitter accumulates: each slot keeps its earlier offsets and gets
                            // a new one every cycle it stays live, so older slots have drifted
                            // furthest. X and Z subtract 5 and (i2 + 1)/2 from their two draws. Y
                            // subtracts only 5, and its second draw's bound grows as (i2 + 1) * 8,
                            // which is 8 for slot 0 and 64 for slot 7.
                            onCraftSmokePreCX[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                            onCraftSmokePreCY[i][i2] += ((double)(intRand(10) - 5 + intRand((i2+1)*8)));
                            onCraftSmokePreCZ[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                            // The assignment inside the condition stores each particle's
                            // visibility in onCrSmokeV and also gates the screen update. Positions
                            // of invisible particles keep older values.
                            if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                            {
                                onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                // Slot 0 always gets size 0. At ppr 0.5, slot 4 gets 20 and slot 7
                                // gets 35.
                                onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onCraftSmokeTTimes[i] < 50)   // slow smoke effect for 50 cycles
                        {
                            // Spreading. All 8 slots are live, and slot 7 is overwritten by slot
                            // 6, so the oldest trail point drops out each cycle.
                            for (i2=7; i2>0; i2--)
                            {
                                onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                                onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                                onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                            }
                            onCraftSmokePreCX[i][0] = craft.explCX;
                            onCraftSmokePreCY[i][0] = craft.explCY;
                            onCraftSmokePreCZ[i][0] = craft.explCZ;

                            for (i2=0; i2<8; i2++)
                            {
                                onCraftSmokePreCX[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                                onCraftSmokePreCY[i][i2] += ((double)(intRand(10) - 5 + intRand((i2+1)*8)));
                                onCraftSmokePreCZ[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                                if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                                {
                                    onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            // Shrink phase. Only min(Times, 7) slots are shifted and jittered, so
                            // the cloud loses its oldest slots as Times falls below 8. Slot 7 is
                            // never updated in this phase. Times is at least 2 here, because
                            // elements below 2 were removed in the previous update.
                            onCrPreSmokes[i] = (onCraftSmokeTimes[i]>7)?7:onCraftSmokeTimes[i];

                            for (i2=onCrPreSmokes[i]-1; i2>0; i2--)
                            {
                                onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                                onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                                onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                            }
                            onCraftSmokePreCX[i][0] = craft.explCX;
                            onCraftSmokePreCY[i][0] = craft.explCY;
                            onCraftSmokePreCZ[i][0] = craft.explCZ;

                            for (i2=0; i2<onCrPreSmokes[i]; i2++)
                            {
                                onCraftSmokePreCX[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                                onCraftSmokePreCY[i][i2] += ((double)(intRand(10) - 5 + intRand((i2+1)*8)));
                                onCraftSmokePreCZ[i][i2] += ((double)(intRand(10) - 5 + intRand(i2+1) - (i2+1)/2));
                                if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                                {
                                    onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onCraftSmokeMTimes[i] < 8)
            {
                // This phase update runs whether or not the element was visible this cycle.
                // Off-screen or too-close smoke therefore still ages and expires, while its
                // pre-positions stay frozen until it is projected again.
                onCraftSmokeTimes[i] = onCraftSmokeTimes[i]+1;
                // Growth phase. Times and MTimes rise together from 0 to 8, one step per cycle. So
                // while MTimes is below 8, Times is at most 7, and the growth loops above never
                // index past slot 7 of the 8 pre-position slots. Once MTimes reaches 8, this
                // branch is never taken again for the element.
                onCrPreSmokes[i] = onCraftSmokeMTimes[i] = onCraftSmokeTimes[i];
            }
            else
            {
                if (onCraftSmokeTTimes[i] < 50)
                {
                    onCraftSmokeTimes[i] = onCraftSmokeTimes[i]+1;
                    // TTimes copies the running Times; it is not a separate count. The spread
                    // phase therefore ends when Times itself reaches 50. Times goes from 8 to 50,
                    // which is 42 cycles of spreading after growth ends.
                    onCraftSmokeTTimes[i] = onCraftSmokeTimes[i];
                    // During spreading, the draw count is fixed at 8. In the shrink phase it is
                    // set in the projection step instead. If the element is not projected in that
                    // cycle, it keeps its previous value.
                    onCrPreSmokes[i] = 8;
                }
                else
                {
                    // Shrink phase. Times falls by one per cycle from 50, and the element is
                    // dropped once it goes below 2. That is 49 cycles of shrinking, so a craft
                    // smoke element lives 8 + 42 + 49 = 99 cycles in all.
                    onCraftSmokeTimes[i] = onCraftSmokeTimes[i]-1;
                    if (onCraftSmokeTimes[i] < 2)
                    {
                        onCraftSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onCraftSmokes; i2++)
                        {
                            onCraftSmokeCX[i2] = onCraftSmokeCX[i2+1];
                            onCraftSmokeCY[i2] = onCraftSmokeCY[i2+1];
                            onCraftSmokeCZ[i2] = onCraftSmokeCZ[i2+1];
                            onCraftSmokeTimes[i2] = onCraftSmokeTimes[i2+1];
                            onCraftSmokeMTimes[i2] = onCraftSmokeMTimes[i2+1];
                            onCraftSmokeTTimes[i2] = onCraftSmokeTTimes[i2+1];
                            onCraftSmokeBlur[i2] = onCraftSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onCraftSmokePreCX[i2][i3] = onCraftSmokePreCX[i2+1][i3];
                                onCraftSmokePreCY[i2][i3] = onCraftSmokePreCY[i2+1][i3];
                                onCraftSmokePreCZ[i2][i3] = onCraftSmokePreCZ[i2+1][i3];
                            }
                        }
                        // Step back one slot so the element shifted into slot i is projected and
                        // has its phase advanced on the next pass. Its screen fields and its row
                        // of onCrSmokeV are recomputed then, because the shift above moves only
                        // the world-space state.
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onShipExpls; i++)
        {
            onShipTimes[i] = onShipTimes[i]+1;  // age of the explosion in cycles

            i1 = onShipExplStartIndex + i;
            // Ship explosions, like craft ones, go through explPos before projection, and
            // ship.explCX, explCY and explCZ are read only after this call.
            ship.explPos(onShipCX[i], onShipCY[i], onShipCZ[i]);
            objVisible[i1] = PRJ.displayPos(ship.explCX, ship.explCY, ship.explCZ);
            if (objVisible[i1])
            {
                onShExplX[i] = PRJ.dcx+gcx;
                onShExplY[i] = PRJ.dcy+gcy;
                // At ppr 0.5 a ship explosion is 50 across, five times a craft explosion at the
                // same scale.
                onShExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
                objDistance[i1] = PRJ.distance;
            }

            if (onShipTimes[i] == 4)
            {
                onShipSmokeCX[onShipSmokes] = onShipCX[i];
                onShipSmokeCY[onShipSmokes] = onShipCY[i];
                onShipSmokeCZ[onShipSmokes] = onShipCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onShipSmokePreCX[onShipSmokes][i3] = onShipCX[i];
                    onShipSmokePreCY[onShipSmokes][i3] = onShipCY[i];
                    onShipSmokePreCZ[onShipSmokes][i3] = onShipCZ[i];
                }
                onShipSmokeTimes[onShipSmokes] = 0;
                onShipSmokeMTimes[onShipSmokes] = 0;
                onShipSmokeTTimes[onShipSmokes] = 0;
                onShipSmokeBlur[onShipSmokes] = 1.0;
                // This append can write slot 9 before the check below drops the oldest element.
                onShipSmokes++;

                // Unlike the other groups, the new element is appended first and the oldest is
                // dropped afterwards. So at most 9 ship smoke elements remain after each spawn,
                // while the append itself can write slot 9.
                if (onShipSmokes == 10)   // the oldest smoke element is dropped when 10 are reached
                {
                    onShipSmokes--;
                    for (i2=0; i2<onShipSmokes; i2++)
                    {
                        onShipSmokeCX[i2] = onShipSmokeCX[i2+1];
                        onShipSmokeCY[i2] = onShipSmokeCY[i2+1];
                        onShipSmokeCZ[i2] = onShipSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onShipSmokePreCX[i2][i3] = onShipSmokePreCX[i2+1][i3];
                            onShipSmokePreCY[i2][i3] = onShipSmokePreCY[i2+1][i3];
                            onShipSmokePreCZ[i2][i3] = onShipSmokePreCZ[i2+1][i3];
                        }
                        onShipSmokeTimes[i2] = onShipSmokeTimes[i2+1];
                        onShipSmokeMTimes[i2] = onShipSmokeMTimes[i2+1];
                        onShipSmokeTTimes[i2] = onShipSmokeTTimes[i2+1];
                        onShipSmokeBlur[i2] = onShipSmokeBlur[i2+1];
                    }
                }
            }

            if (onShipTimes[i] > 20)   // explosion is removed after 20 cycles
            {
                onShipExpls--;
                for (i2=i; i2<onShipExpls; i2++)
                {
                    onShipCX[i2] = onShipCX[i2+1];
                    onShipCY[i2] = onShipCY[i2+1];
                    onShipCZ[i2] = onShipCZ[i2+1];
                    onShipTimes[i2] = onShipTimes[i2+1];
                }
                i--;
            }
        }

        onShSmokeV = new boolean[10][8];
        for (int i=0; i<onShipSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onShipSmokeBlur[i] >0.1)
            {
                onShipSmokeBlur[i] = onShipSmokeBlur[i]*0.9;
            }
            // move smoke up and sideways
            i1 = onShipSmokeStartIndex + i;
            ship.explPos(onShipSmokeCX[i], onShipSmokeCY[i], onShipSmokeCZ[i]);
            objVisible[i1] = PRJ.displayPos(ship.explCX, ship.explCY, ship.explCZ);
            if (objVisible[i1])
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    onShSmokeX[i] = PRJ.dcx+gcx;
                    onShSmokeY[i] = PRJ.dcy+gcy;
                    // Ship smoke base size uses factor 10, where craft smoke uses 40.
                    onShSmokeSize[i] = (int)(PRJ.ppr*10.0);
                    if (onShipSmokeMTimes[i] < 8)
                    {
                        for (i2=onShipSmokeTimes[i]; i2>0; i2--)
                        {
                            onShipSmokePreCX[i][i2] = onShipSmokePreCX[i][i2-1];
                            onShipSmokePreCY[i][i2] = onShipSmokePreCY[i][i2-1];
                            onShipSmokePreCZ[i][i2] = onShipSmokePreCZ[i][i2-1];
                        }
                        onShipSmokePreCX[i][0] = ship.explCX;
                        onShipSmokePreCY[i][0] = ship.explCY;
                        onShipSmokePreCZ[i][0] = ship.explCZ;

                        for (i2=0; i2<=onShipSmokeTimes[i]; i2++)
                        {
                            onShipSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            onShipSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                            onShipSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            if (onShSmokeV[i][i2] = PRJ.displayPos(onShipSmokePreCX[i][i2], onShipSmokePreCY[i][i2], onShipSmokePreCZ[i][i2]))
                            {
                                onShSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onShSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onShSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        // The ship spread limit is 40, compared with 50 for craft smoke.
                        if (onShipSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onShipSmokePreCX[i][i2] = onShipSmokePreCX[i][i2-1];
                                onShipSmokePreCY[i][i2] = onShipSmokePreCY[i][i2-1];
                                onShipSmokePreCZ[i][i2] = onShipSmokePreCZ[i][i2-1];
                            }
                            onShipSmokePreCX[i][0] = ship.explCX;
                            onShipSmokePreCY[i][0] = ship.explCY;
                            onShipSmokePreCZ[i][0] = ship.explCZ;

                            for (i2=0; i2<8; i2++)
                            {
                                onShipSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onShipSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onShipSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onShSmokeV[i][i2] = PRJ.displayPos(onShipSmokePreCX[i][i2], onShipSmokePreCY[i][i2], onShipSmokePreCZ[i][i2]))
                                {
                                    onShSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onShSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    // Ship spreading particles use factor 20, double the growth
                                    // and shrink phases. At ppr 0.5, slot 7 is 70 here against 35
                                    // elsewhere.
                                    onShSmokePreSize[i][i2] = (int)(PRJ.ppr*20.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            // The ship's shrink phase holds the slot count in i2. It is written to
                            // onShPreSmokes only after the loop, with the same min(Times, 7) value
                            // the other groups store up front.
                            i2 = (onShipSmokeTimes[i]>7)?7:onShipSmokeTimes[i];

                            for (int i3=i2-1; i3>0; i3--)
                            {
                                onShipSmokePreCX[i][i3] = onShipSmokePreCX[i][i3-1];
                                onShipSmokePreCY[i][i3] = onShipSmokePreCY[i][i3-1];
                                onShipSmokePreCZ[i][i3] = onShipSmokePreCZ[i][i3-1];
                            }
                            onShipSmokePreCX[i][0] = ship.explCX;
                            onShipSmokePreCY[i][0] = ship.explCY;
                            onShipSmokePreCZ[i][0] = ship.explCZ;

                            for (int i3=0; i3<i2; i3++)
                            {
                                onShipSmokePreCX[i][i3] += ((double)(intRand(20) - 10 + intRand(i3+1) - (i3+1)/2));
                                onShipSmokePreCY[i][i3] += ((double)(intRand(20) - 10 + intRand((i3+1)*8)));
                                onShipSmokePreCZ[i][i3] += ((double)(intRand(20) - 10 + intRand(i3+1) - (i3+1)/2));
                                if (onShSmokeV[i][i3] = PRJ.displayPos(onShipSmokePreCX[i][i3], onShipSmokePreCY[i][i3], onShipSmokePreCZ[i][i3]))
                                {
                                    onShSmokePreX[i][i3] = PRJ.dcx+gcx;
                                    onShSmokePreY[i][i3] = PRJ.dcy+gcy;
                                    onShSmokePreSize[i][i3] = (int)(PRJ.ppr*10.0*(double)i3); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                            onShPreSmokes[i] = i2;
                        }
                    }
                    // As in the other groups, distance is stored only when the element passes the
                    // ppr limit.
                    objDistance[i1] = PRJ.distance;
                }
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onShipSmokeMTimes[i] < 8)
            {
                onShipSmokeTimes[i] = onShipSmokeTimes[i]+1;
                onShPreSmokes[i] = onShipSmokeMTimes[i] = onShipSmokeTimes[i];
            }
            else
            {
                if (onShipSmokeTTimes[i] < 40)
                {
                    onShipSmokeTimes[i] = onShipSmokeTimes[i]+1;
                    // With the limit at 40, a ship smoke element grows for 8 cycles, spreads for
                    // 32 (Times 8 to 40) and shrinks for 39. That is 79 cycles in all.
                    onShipSmokeTTimes[i] = onShipSmokeTimes[i];
                    onShPreSmokes[i] = 8;
                }
                else
                {
                    onShipSmokeTimes[i] = onShipSmokeTimes[i]-1;
                    if (onShipSmokeTimes[i] < 2)
                    {
                        onShipSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onShipSmokes; i2++)
                        {
                            onShipSmokeCX[i2] = onShipSmokeCX[i2+1];
                            onShipSmokeCY[i2] = onShipSmokeCY[i2+1];
                            onShipSmokeCZ[i2] = onShipSmokeCZ[i2+1];
                            onShipSmokeTimes[i2] = onShipSmokeTimes[i2+1];
                            onShipSmokeMTimes[i2] = onShipSmokeMTimes[i2+1];
                            onShipSmokeTTimes[i2] = onShipSmokeTTimes[i2+1];
                            onShipSmokeBlur[i2] = onShipSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onShipSmokePreCX[i2][i3] = onShipSmokePreCX[i2+1][i3];
                                onShipSmokePreCY[i2][i3] = onShipSmokePreCY[i2+1][i3];
                                onShipSmokePreCZ[i2][i3] = onShipSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onGrndExpls; i++)
        {
            onGrndTimes[i] = onGrndTimes[i]+1;  // age of the explosion in cycles

            i1 = onGrndExplStartIndex + i;
            // Ground, hill, building and box explosions are projected directly from their stored
            // coordinates, with no explPos step.
            objVisible[i1] = PRJ.displayPos(onGrndCX[i], onGrndCY[i], onGrndCZ[i]);
            if (objVisible[i1])
            {
                objDistance[i1] = PRJ.distance;
                onGrExplX[i] = PRJ.dcx+gcx;
                onGrExplY[i] = PRJ.dcy+gcy;
                // At ppr 0.5 a ground explosion is 25 across.
                onGrExplSize[i] = (int)(PRJ.ppr*50.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onGrndTimes[i] == 4)
            {
                if (onGrndSmokes == 10)   // only 10 smoke elements allowed
                {
                    onGrndSmokes--;
                    for (i2=0; i2<onGrndSmokes; i2++)
                    {
                        onGrndSmokeCX[i2] = onGrndSmokeCX[i2+1];
                        onGrndSmokeCY[i2] = onGrndSmokeCY[i2+1];
                        onGrndSmokeCZ[i2] = onGrndSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onGrndSmokePreCX[i2][i3] = onGrndSmokePreCX[i2+1][i3];
                            onGrndSmokePreCY[i2][i3] = onGrndSmokePreCY[i2+1][i3];
                            onGrndSmokePreCZ[i2][i3] = onGrndSmokePreCZ[i2+1][i3];
                        }
                        onGrndSmokeTimes[i2] = onGrndSmokeTimes[i2+1];
                        onGrndSmokeMTimes[i2] = onGrndSmokeMTimes[i2+1];
                        onGrndSmokeTTimes[i2] = onGrndSmokeTTimes[i2+1];
                        onGrndSmokeBlur[i2] = onGrndSmokeBlur[i2+1];
                    }
                }
                onGrndSmokeCX[onGrndSmokes] = onGrndCX[i];
                onGrndSmokeCY[onGrndSmokes] = onGrndCY[i];
                onGrndSmokeCZ[onGrndSmokes] = onGrndCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onGrndSmokePreCX[onGrndSmokes][i3] = onGrndCX[i];
                    onGrndSmokePreCY[onGrndSmokes][i3] = onGrndCY[i];
                    onGrndSmokePreCZ[onGrndSmokes][i3] = onGrndCZ[i];
                }
                onGrndSmokeTimes[onGrndSmokes] = 0;
                onGrndSmokeMTimes[onGrndSmokes] = 0;
                onGrndSmokeTTimes[onGrndSmokes] = 0;
                onGrndSmokeBlur[onGrndSmokes] = 1.0;
                // After this increment the count is at most 10: eviction runs first when the list
                // is full.
                onGrndSmokes++;
            }

            if (onGrndTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onGrndExpls--;
                for (i2=i; i2<onGrndExpls; i2++)
                {
                    onGrndCX[i2] = onGrndCX[i2+1];
                    onGrndCY[i2] = onGrndCY[i2+1];
                    onGrndCZ[i2] = onGrndCZ[i2+1];
                    onGrndTimes[i2] = onGrndTimes[i2+1];
                }
                i--;
            }
        }

        onGrSmokeV = new boolean[10][8];
        for (int i=0; i<onGrndSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onGrndSmokeBlur[i] >0.1)
            {
                // At 5% per cycle the floor comes later. 0.95 to the 45th power is about 0.099, so
                // decay stops after 45 cycles. Building, hill and box smoke follow the same rate.
                onGrndSmokeBlur[i] = onGrndSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            i1 = onGrndSmokeStartIndex + i;
            // The assignment inside the condition both records visibility for this slot and gates
            // the projection.
            if (objVisible[i1] = PRJ.displayPos(onGrndSmokeCX[i], onGrndSmokeCY[i], onGrndSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[i1] = PRJ.distance;
                    onGrSmokeX[i] = PRJ.dcx+gcx;
                    onGrSmokeY[i] = PRJ.dcy+gcy;
                    // Ground smoke base size uses factor 20, between craft (40) and ship (10).
                    onGrSmokeSize[i] = (int)(PRJ.ppr*20.0);
                    if (onGrndSmokeMTimes[i] < 8)
                    {
                        for (i2=onGrndSmokeTimes[i]; i2>0; i2--)
                        {
                            onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                            onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                            onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                        }
                        // The base here is the stored smoke coordinate itself, so the trail always
                        // restarts from the same point.
                        onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                        onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                        onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                        for (i2=0; i2<=onGrndSmokeTimes[i]; i2++)
                        {
                            onGrndSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            onGrndSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                            onGrndSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                            {
                                onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onGrndSmokeTTimes[i] < 40)   // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                                onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                                onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                            }
                            onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                            onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                            onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onGrndSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onGrndSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onGrndSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                                {
                                    onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onGrPreSmokes[i] = (onGrndSmokeTimes[i]>7)?7:onGrndSmokeTimes[i];

                            for (i2=onGrPreSmokes[i]-1; i2>0; i2--)
                            {
                                onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                                onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                                onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                            }
                            onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                            onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                            onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                            for (i2=0; i2<onGrPreSmokes[i]; i2++)
                            {
                                onGrndSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onGrndSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onGrndSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                                {
                                    onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onGrndSmokeMTimes[i] < 8)
            {
                onGrndSmokeTimes[i] = onGrndSmokeTimes[i]+1;
                onGrPreSmokes[i] = onGrndSmokeMTimes[i] = onGrndSmokeTimes[i];
            }
            else
            {
                if (onGrndSmokeTTimes[i] < 40)
                {
                    onGrndSmokeTimes[i] = onGrndSmokeTimes[i]+1;
                    // With the limit at 40, ground smoke grows for 8 cycles, spreads for 32 and
                    // shrinks for 39, 79 cycles in all. The same holds for hill, building and box
                    // smoke.
                    onGrndSmokeTTimes[i] = onGrndSmokeTimes[i];
                    onGrPreSmokes[i] = 8;
                }
                else
                {
                    onGrndSmokeTimes[i] = onGrndSmokeTimes[i]-1;
                    if (onGrndSmokeTimes[i] < 2)
                    {
                        onGrndSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onGrndSmokes; i2++)
                        {
                            onGrndSmokeCX[i2] = onGrndSmokeCX[i2+1];
                            onGrndSmokeCY[i2] = onGrndSmokeCY[i2+1];
                            onGrndSmokeCZ[i2] = onGrndSmokeCZ[i2+1];
                            onGrndSmokeTimes[i2] = onGrndSmokeTimes[i2+1];
                            onGrndSmokeMTimes[i2] = onGrndSmokeMTimes[i2+1];
                            onGrndSmokeTTimes[i2] = onGrndSmokeTTimes[i2+1];
                            onGrndSmokeBlur[i2] = onGrndSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onGrndSmokePreCX[i2][i3] = onGrndSmokePreCX[i2+1][i3];
                                onGrndSmokePreCY[i2][i3] = onGrndSmokePreCY[i2+1][i3];
                                onGrndSmokePreCZ[i2][i3] = onGrndSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onHillExpls; i++)
        {
            onHillTimes[i] = onHillTimes[i]+1;  // age of the explosion in cycles

            i1 = onHillExplStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onHillCX[i], onHillCY[i], onHillCZ[i]))
            {
                objDistance[i1] = PRJ.distance;
                onHiExplX[i] = PRJ.dcx+gcx;
                onHiExplY[i] = PRJ.dcy+gcy;
                onHiExplSize[i] = (int)(PRJ.ppr*50.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onHillTimes[i] == 4)
            {
                // The cap of 6 matches the 6 rows allocated for onHiSmokeV.
                if (onHillSmokes == 6)   // only 6 smoke elements allowed
                {
                    onHillSmokes--;
                    for (i2=0; i2<onHillSmokes; i2++)
                    {
                        onHillSmokeCX[i2] = onHillSmokeCX[i2+1];
                        onHillSmokeCY[i2] = onHillSmokeCY[i2+1];
                        onHillSmokeCZ[i2] = onHillSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onHillSmokePreCX[i2][i3] = onHillSmokePreCX[i2+1][i3];
                            onHillSmokePreCY[i2][i3] = onHillSmokePreCY[i2+1][i3];
                            onHillSmokePreCZ[i2][i3] = onHillSmokePreCZ[i2+1][i3];
                        }
                        onHillSmokeTimes[i2] = onHillSmokeTimes[i2+1];
                        onHillSmokeMTimes[i2] = onHillSmokeMTimes[i2+1];
                        onHillSmokeTTimes[i2] = onHillSmokeTTimes[i2+1];
                        onHillSmokeBlur[i2] = onHillSmokeBlur[i2+1];
                    }
                }
                onHillSmokeCX[onHillSmokes] = onHillCX[i];
                onHillSmokeCY[onHillSmokes] = onHillCY[i];
                onHillSmokeCZ[onHillSmokes] = onHillCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onHillSmokePreCX[onHillSmokes][i3] = onHillCX[i];
                    onHillSmokePreCY[onHillSmokes][i3] = onHillCY[i];
                    onHillSmokePreCZ[onHillSmokes][i3] = onHillCZ[i];
                }
                onHillSmokeTimes[onHillSmokes] = 0;
                onHillSmokeMTimes[onHillSmokes] = 0;
                onHillSmokeTTimes[onHillSmokes] = 0;
                onHillSmokeBlur[onHillSmokes] = 1.0;
                onHillSmokes++;
            }

            if (onHillTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onHillExpls--;
                for (i2=i; i2<onHillExpls; i2++)
                {
                    onHillCX[i2] = onHillCX[i2+1];
                    onHillCY[i2] = onHillCY[i2+1];
                    onHillCZ[i2] = onHillCZ[i2+1];
                    onHillTimes[i2] = onHillTimes[i2+1];
                }
                i--;
            }
        }

        // There are 6 rows here, matching the hill smoke cap of 6 above, not the 10 used for
        // craft, ship and ground smoke.
        onHiSmokeV = new boolean[6][8];
        for (int i=0; i<onHillSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onHillSmokeBlur[i] >0.1)
            {
                onHillSmokeBlur[i] = onHillSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            i1 = onHillSmokeStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onHillSmokeCX[i], onHillSmokeCY[i], onHillSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[i1] = PRJ.distance;
                    onHiSmokeX[i] = PRJ.dcx+gcx;
                    onHiSmokeY[i] = PRJ.dcy+gcy;
                    onHiSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onHillSmokeMTimes[i] < 8)
                    {
                        for (i2=onHillSmokeTimes[i]; i2>0; i2--)
                        {
                            onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                            onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                            onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                        }
                        onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                        onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                        onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                        for (i2=0; i2<=onHillSmokeTimes[i]; i2++)
                        {
                            onHillSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            onHillSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                            onHillSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                            {
                                onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onHillSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                                onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                                onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                            }
                            onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                            onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                            onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onHillSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onHillSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onHillSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                                {
                                    onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onHiPreSmokes[i] = (onHillSmokeTimes[i]>7)?7:onHillSmokeTimes[i];

                            for (i2=onHiPreSmokes[i]-1; i2>0; i2--)
                            {
                                onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                                onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                                onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                            }
                            onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                            onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                            onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                            for (i2=0; i2<onHiPreSmokes[i]; i2++)
                            {
                                onHillSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onHillSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onHillSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                                {
                                    onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onHillSmokeMTimes[i] < 8)
            {
                onHillSmokeTimes[i] = onHillSmokeTimes[i]+1;
                onHiPreSmokes[i] = onHillSmokeMTimes[i] = onHillSmokeTimes[i];
            }
            else
            {
                if (onHillSmokeTTimes[i] < 40)
                {
                    onHillSmokeTimes[i] = onHillSmokeTimes[i]+1;
                    onHillSmokeTTimes[i] = onHillSmokeTimes[i];
                    onHiPreSmokes[i] = 8;
                }
                else
                {
                    onHillSmokeTimes[i] = onHillSmokeTimes[i]-1;
                    if (onHillSmokeTimes[i] < 2)
                    {
                        onHillSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onHillSmokes; i2++)
                        {
                            onHillSmokeCX[i2] = onHillSmokeCX[i2+1];
                            onHillSmokeCY[i2] = onHillSmokeCY[i2+1];
                            onHillSmokeCZ[i2] = onHillSmokeCZ[i2+1];
                            onHillSmokeTimes[i2] = onHillSmokeTimes[i2+1];
                            onHillSmokeMTimes[i2] = onHillSmokeMTimes[i2+1];
                            onHillSmokeTTimes[i2] = onHillSmokeTTimes[i2+1];
                            onHillSmokeBlur[i2] = onHillSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onHillSmokePreCX[i2][i3] = onHillSmokePreCX[i2+1][i3];
                                onHillSmokePreCY[i2][i3] = onHillSmokePreCY[i2+1][i3];
                                onHillSmokePreCZ[i2][i3] = onHillSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onBldgExpls; i++)
        {
            onBldgTimes[i] = onBldgTimes[i]+1;  // age of the explosion in cycles

            i1 = onBldgExplStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onBldgCX[i], onBldgCY[i], onBldgCZ[i]))
            {
                objDistance[i1] = PRJ.distance;
                onBlExplX[i] = PRJ.dcx+gcx;
                onBlExplY[i] = PRJ.dcy+gcy;
                // Building and box explosions use factor 100, the same as ship explosions, so at
                // ppr 0.5 they are 50 across.
                onBlExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onBldgTimes[i] == 4)
            {
                // The cap of 5 matches the 5 rows allocated for onBlSmokeV.
                if (onBldgSmokes == 5)   // only 5 smoke elements allowed
                {
                    onBldgSmokes--;
                    for (i2=0; i2<onBldgSmokes; i2++)
                    {
                        onBldgSmokeCX[i2] = onBldgSmokeCX[i2+1];
                        onBldgSmokeCY[i2] = onBldgSmokeCY[i2+1];
                        onBldgSmokeCZ[i2] = onBldgSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onBldgSmokePreCX[i2][i3] = onBldgSmokePreCX[i2+1][i3];
                            onBldgSmokePreCY[i2][i3] = onBldgSmokePreCY[i2+1][i3];
                            onBldgSmokePreCZ[i2][i3] = onBldgSmokePreCZ[i2+1][i3];
                        }
                        onBldgSmokeTimes[i2] = onBldgSmokeTimes[i2+1];
                        onBldgSmokeMTimes[i2] = onBldgSmokeMTimes[i2+1];
                        onBldgSmokeTTimes[i2] = onBldgSmokeTTimes[i2+1];
                        onBldgSmokeBlur[i2] = onBldgSmokeBlur[i2+1];
                    }
                }
                onBldgSmokeCX[onBldgSmokes] = onBldgCX[i];
                onBldgSmokeCY[onBldgSmokes] = onBldgCY[i];
                onBldgSmokeCZ[onBldgSmokes] = onBldgCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onBldgSmokePreCX[onBldgSmokes][i3] = onBldgCX[i];
                    onBldgSmokePreCY[onBldgSmokes][i3] = onBldgCY[i];
                    onBldgSmokePreCZ[onBldgSmokes][i3] = onBldgCZ[i];
                }
                onBldgSmokeTimes[onBldgSmokes] = 0;
                onBldgSmokeMTimes[onBldgSmokes] = 0;
                onBldgSmokeTTimes[onBldgSmokes] = 0;
                onBldgSmokeBlur[onBldgSmokes] = 1.0;
                // The count can reach the cap again here, because eviction above lowered it by one
                // first.
                onBldgSmokes++;
            }   // end if

            if (onBldgTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onBldgExpls--;
                for (i2=i; i2<onBldgExpls; i2++)
                {
                    onBldgCX[i2] = onBldgCX[i2+1];
                    onBldgCY[i2] = onBldgCY[i2+1];
                    onBldgCZ[i2] = onBldgCZ[i2+1];
                    onBldgTimes[i2] = onBldgTimes[i2+1];
                }
                i--;
            }
        }   // end for

        // There are 5 rows here, matching the building smoke cap.
        onBlSmokeV = new boolean[5][8];
        for (int i=0; i<onBldgSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onBldgSmokeBlur[i] >0.1)
            {
                onBldgSmokeBlur[i] = onBldgSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            i1 = onBldgSmokeStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onBldgSmokeCX[i], onBldgSmokeCY[i], onBldgSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[i1] = PRJ.distance;
                    onBlSmokeX[i] = PRJ.dcx+gcx;
                    onBlSmokeY[i] = PRJ.dcy+gcy;
                    onBlSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onBldgSmokeMTimes[i] < 8)
                    {
                        for (i2=onBldgSmokeTimes[i]; i2>0; i2--)
                        {
                            onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                            onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                            onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                        }
                        onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                        onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                        onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                        for (i2=0; i2<=onBldgSmokeTimes[i]; i2++)
                        {
                            onBldgSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            onBldgSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                            onBldgSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                            {
                                onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }   // end for
                    }
                    else // smoke is spreading
                    {
                        if (onBldgSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                                onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                                onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                            }
                            onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                            onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                            onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onBldgSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onBldgSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onBldgSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                                {
                                    onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }   // end for
                        }
                        else // further exist at constant state
                        {
                            onBlPreSmokes[i] = (onBldgSmokeTimes[i]>7)?7:onBldgSmokeTimes[i];

                            for (i2=onBlPreSmokes[i]-1; i2>0; i2--)
                            {
                                onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                                onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                                onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                            }
                            onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                            onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                            onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                            for (i2=0; i2<onBlPreSmokes[i]; i2++)
                            {
                                onBldgSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onBldgSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onBldgSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                                {
                                    onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }   // end for
                        }   // end else
                    }   // end else
                }   // end if
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }   // end if

            // advance the smoke phase: growing, spreading, then shrinking
            if (onBldgSmokeMTimes[i] < 8)
            {
                onBldgSmokeTimes[i] = onBldgSmokeTimes[i]+1;
                onBlPreSmokes[i] = onBldgSmokeMTimes[i] = onBldgSmokeTimes[i];
            }
            else
            {
                if (onBldgSmokeTTimes[i] < 40)
                {
                    onBldgSmokeTimes[i] = onBldgSmokeTimes[i]+1;
                    onBldgSmokeTTimes[i] = onBldgSmokeTimes[i];
                    onBlPreSmokes[i] = 8;
                }
                else
                {
                    onBldgSmokeTimes[i] = onBldgSmokeTimes[i]-1;
                    if (onBldgSmokeTimes[i] < 2)
                    {
                        onBldgSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onBldgSmokes; i2++)
                        {
                            onBldgSmokeCX[i2] = onBldgSmokeCX[i2+1];
                            onBldgSmokeCY[i2] = onBldgSmokeCY[i2+1];
                            onBldgSmokeCZ[i2] = onBldgSmokeCZ[i2+1];
                            onBldgSmokeTimes[i2] = onBldgSmokeTimes[i2+1];
                            onBldgSmokeMTimes[i2] = onBldgSmokeMTimes[i2+1];
                            onBldgSmokeTTimes[i2] = onBldgSmokeTTimes[i2+1];
                            onBldgSmokeBlur[i2] = onBldgSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onBldgSmokePreCX[i2][i3] = onBldgSmokePreCX[i2+1][i3];
                                onBldgSmokePreCY[i2][i3] = onBldgSmokePreCY[i2+1][i3];
                                onBldgSmokePreCZ[i2][i3] = onBldgSmokePreCZ[i2+1][i3];
                            }
                        }   // end for
                        i--;
                    }
                }
            }
        }   // end for

        for (int i=0; i<onBoxExpls; i++)
        {
            onBoxTimes[i] = onBoxTimes[i]+1;  // age of the explosion in cycles

            i1 = onBoxExplStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onBoxCX[i], onBoxCY[i], onBoxCZ[i]))
            {
                objDistance[i1] = PRJ.distance;
                onBoExplX[i] = PRJ.dcx+gcx;
                onBoExplY[i] = PRJ.dcy+gcy;
                onBoExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onBoxTimes[i] == 4)
            {
                // The cap of 5 matches the 5 rows allocated for onBoSmokeV.
                if (onBoxSmokes == 5)   // only 5 smoke elements allowed
                {
                    onBoxSmokes--;
                    for (i2=0; i2<onBoxSmokes; i2++)
                    {
                        onBoxSmokeCX[i2] = onBoxSmokeCX[i2+1];
                        onBoxSmokeCY[i2] = onBoxSmokeCY[i2+1];
                        onBoxSmokeCZ[i2] = onBoxSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onBoxSmokePreCX[i2][i3] = onBoxSmokePreCX[i2+1][i3];
                            onBoxSmokePreCY[i2][i3] = onBoxSmokePreCY[i2+1][i3];
                            onBoxSmokePreCZ[i2][i3] = onBoxSmokePreCZ[i2+1][i3];
                        }
                        onBoxSmokeTimes[i2] = onBoxSmokeTimes[i2+1];
                        onBoxSmokeMTimes[i2] = onBoxSmokeMTimes[i2+1];
                        onBoxSmokeTTimes[i2] = onBoxSmokeTTimes[i2+1];
                        onBoxSmokeBlur[i2] = onBoxSmokeBlur[i2+1];
                    }
                }
                onBoxSmokeCX[onBoxSmokes] = onBoxCX[i];
                onBoxSmokeCY[onBoxSmokes] = onBoxCY[i];
                onBoxSmokeCZ[onBoxSmokes] = onBoxCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onBoxSmokePreCX[onBoxSmokes][i3] = onBoxCX[i];
                    onBoxSmokePreCY[onBoxSmokes][i3] = onBoxCY[i];
                    onBoxSmokePreCZ[onBoxSmokes][i3] = onBoxCZ[i];
                }
                onBoxSmokeTimes[onBoxSmokes] = 0;
                onBoxSmokeMTimes[onBoxSmokes] = 0;
                onBoxSmokeTTimes[onBoxSmokes] = 0;
                onBoxSmokeBlur[onBoxSmokes] = 1.0;
                onBoxSmokes++;
            }

            if (onBoxTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onBoxExpls--;
                for (i2=i; i2<onBoxExpls; i2++)
                {
                    onBoxCX[i2] = onBoxCX[i2+1];
                    onBoxCY[i2] = onBoxCY[i2+1];
                    onBoxCZ[i2] = onBoxCZ[i2+1];
                    onBoxTimes[i2] = onBoxTimes[i2+1];
                }
                i--;
            }
        }

        // There are 5 rows here, matching the box smoke cap.
        onBoSmokeV = new boolean[5][8];
        for (int i=0; i<onBoxSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onBoxSmokeBlur[i] >0.1)
            {
                onBoxSmokeBlur[i] = onBoxSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            i1 = onBoxSmokeStartIndex + i;
            if (objVisible[i1] = PRJ.displayPos(onBoxSmokeCX[i], onBoxSmokeCY[i], onBoxSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[i1] = PRJ.distance;
                    onBoSmokeX[i] = PRJ.dcx+gcx;
                    onBoSmokeY[i] = PRJ.dcy+gcy;
                    onBoSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onBoxSmokeMTimes[i] < 8)
                    {
                        for (i2=onBoxSmokeTimes[i]; i2>0; i2--)
                        {
                            onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                            onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                            onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                        }
                        onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                        onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                        onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                        for (i2=0; i2<=onBoxSmokeTimes[i]; i2++)
                        {
                            onBoxSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            onBoxSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                            onBoxSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                            if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                            {
                                onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onBoxSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                                onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                                onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                            }
                            onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                            onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                            onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onBoxSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onBoxSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onBoxSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                                {
                                    onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onBoPreSmokes[i] = (onBoxSmokeTimes[i]>7)?7:onBoxSmokeTimes[i];

                            for (i2=onBoPreSmokes[i]-1; i2>0; i2--)
                            {
                                onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                                onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                                onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                            }
                            onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                            onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                            onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                            for (i2=0; i2<onBoPreSmokes[i]; i2++)
                            {
                                onBoxSmokePreCX[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                onBoxSmokePreCY[i][i2] += ((double)(intRand(20) - 10 + intRand((i2+1)*8)));
                                onBoxSmokePreCZ[i][i2] += ((double)(intRand(20) - 10 + intRand(i2+1) - (i2+1)/2));
                                if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                                {
                                    onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*(double)i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[i1] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onBoxSmokeMTimes[i] < 8)
            {
                onBoxSmokeTimes[i] = onBoxSmokeTimes[i]+1;
                onBoPreSmokes[i] = onBoxSmokeMTimes[i] = onBoxSmokeTimes[i];
            }
            else
            {
                if (onBoxSmokeTTimes[i] < 40)
                {
                    onBoxSmokeTimes[i] = onBoxSmokeTimes[i]+1;
                    onBoxSmokeTTimes[i] = onBoxSmokeTimes[i];
                    onBoPreSmokes[i] = 8;
                }
                else
                {
                    onBoxSmokeTimes[i] = onBoxSmokeTimes[i]-1;
                    if (onBoxSmokeTimes[i] < 2)
                    {
                        onBoxSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onBoxSmokes; i2++)
                        {
                            onBoxSmokeCX[i2] = onBoxSmokeCX[i2+1];
                            onBoxSmokeCY[i2] = onBoxSmokeCY[i2+1];
                            onBoxSmokeCZ[i2] = onBoxSmokeCZ[i2+1];
                            onBoxSmokeTimes[i2] = onBoxSmokeTimes[i2+1];
                            onBoxSmokeMTimes[i2] = onBoxSmokeMTimes[i2+1];
                            onBoxSmokeTTimes[i2] = onBoxSmokeTTimes[i2+1];
                            onBoxSmokeBlur[i2] = onBoxSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onBoxSmokePreCX[i2][i3] = onBoxSmokePreCX[i2+1][i3];
                                onBoxSmokePreCY[i2][i3] = onBoxSmokePreCY[i2+1][i3];
                                onBoxSmokePreCZ[i2][i3] = onBoxSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }
    }
}
