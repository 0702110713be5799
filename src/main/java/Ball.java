// Handles ball physics, altitude and trajectory
public final class Ball
{
    /**
     * World position of the ball; screenX and screenY divide it by 20 to get drawing coordinates.
     */
    public int posX = 0;
    public int posY = 0;
    /**
     * Height above the ground; tick keeps it between 0 and 200, and screenY subtracts it so a
     * raised ball is drawn higher.
     */
    public int altitude = 0;

    /**
     * While positive, tick raises the ball; it drains at twice the frame delta.
     */
    public int liftTimer = 0;
    public int speed = 0;

    private int width;
    private int height;
    private int phase = 0;
    public int cooldown = 0;
    public int angle = 0;

    public boolean free;
    public boolean spinRight = false;
    public boolean spinLeft = false;

    /**
     * Index of the player holding the ball, or -1 once kick releases it.
     */
    public int holder = -1;

    public int fireTime = 0;

    public int[] particleX = new int[10];
    public int[] particleY = new int[10];
    public int[] particleLife = new int[10];

    public int restY = 0;


    public Ball(int fieldWidth, int fieldHeight)
    {
        width = fieldWidth;
        height = fieldHeight;

        posX = width / 2;
        posY = height / 2;
        free = true;
        altitude = 0;
        speed = 0;
        liftTimer = 0;
    }

    public final int getFrame()
    {
        // The two airborne frames depend only on altitude, for example 4 above 133 and 3 from 67
        // to 133. On the ground it cycles through frames 0 to 2 as it rolls, for example posX 100
        // and posY 40 give 140 / 20 = 7, and 7 % 3 = 1.
        if (altitude > 133)
        {
            return 4;
        }
        if (altitude > 66)
        {
            return 3;
        }
        return (posY + posX) / 20 % 3;
    }

    public final int screenX()
    {
        return posX / 20;
    }

    public final int screenY()
    {
        return (posY - altitude) / 20;
    }

    public final void setHolder(int newHolder)
    {
        // The same holder again returns early, so cooldown is not re-armed.
        if (newHolder == holder)
        {
            return;
        }
        // Re-armed only when the holder changes; syncState and tick count it down by delta.
        cooldown = 1000;
        holder = newHolder;
        free = false;
        altitude = 0;
        speed = 0;
        liftTimer = 0;
        // Phase 200 puts the dribble offset in syncState at zero, so a new holder starts with the
        // ball at the plain 200-unit spot.
        phase = 200;
        fireTime = 0;
    }

    public final void syncState(int delta, int facingAngle, int moveAngle, int playerX, int playerY)
    {
        angle = moveAngle;

        // The ball sits 200 units ahead of the player along facingAngle, and at angles above 1800
        // only X is offset.
        posX = playerX + (MatchState.cos(facingAngle) * 200) / 1000;
        if (facingAngle <= 1800)
        {
            posY = playerY - (MatchState.sin(facingAngle) * 200) / 1000;
        }
        else
        {
            posY = playerY;
        }

        if (facingAngle == moveAngle)
        {
            // The extra offset is |phase - 200|. Phase climbs by the full delta from 200 to 400,
            // pushing the ball out to 200 units. It then wraps to 0 and climbs by only delta / 4
            // back to 200, so the ball goes out fast and comes back slowly.
            posX += (MatchState.cos(facingAngle) * Math.abs(phase - 200)) / 1000;
            posY -= (MatchState.sin(facingAngle) * Math.abs(phase - 200)) / 1000;
            if (phase < 200)
            {
                phase += delta >> 2;
            }
            else
            {
                phase += delta;
            }
            phase %= 400;
        }
        else
        {
            // Turning while moving cancels the dribble and snaps the ball back to the base spot.
            phase = 200;
        }

        if (cooldown > 0)
        {
            cooldown -= delta;
        }

        clampToField();
    }

    public final void kick(int direction, int force)
    {
        free = true;
        // Harder kicks block control for longer; for example, force 2000 gives 300 + 1000 = 1300.
        cooldown = 300 + ((1000 * force) / 2000);
        angle = direction;
        speed = force;
        // Seeding liftTimer with speed makes harder kicks climb for longer before tick lets them
        // fall.
        liftTimer = speed;
        holder = -1;
        altitude = 0;
        spinRight = false;
        spinLeft = false;

        if (angle <= 1800)
        {
            restY = posY;
        }
        else
        {
            restY = height - posY;
        }

        // Below 2400 fireTime keeps its previous value.
        if (speed >= 2400)
        {
            fireTime = 2500;
        }
    }

    public final void tick(int delta)
    {
        // Curl applies only to angles below 1800 and speeds above 500. It turns the heading by
        // delta / 3 per call and keeps it within 0 to 1800.
        if (spinLeft && (angle < 1800) && (speed > 500))
        {
            angle -= delta / 3;
            angle = Math.max(0, angle);
        }
        else if (spinRight && (angle < 1800) && (speed > 500))
        {
            angle += delta / 3;
            angle = Math.min(1800, angle);
        }

        // The /1000 treats the MatchState trig values as scaled by 1000. For example, speed 2000,
        // delta 90 and cos 1000 move the ball 500 * 90 * 1000 / 1000 / 90 = 500 units.
        posX += ((speed >> 2) * delta) * MatchState.cos(angle) / 1000 / 90;
        posY -= ((speed >> 2) * delta) * MatchState.sin(angle) / 1000 / 90;

        if (speed > 0)
        {
            // Speed decays linearly by half the delta and stops at zero.
            speed -= delta >> 1;
            speed = Math.max(speed, 0);
        }

        if (cooldown > 0)
        {
            cooldown -= delta;
        }

        if (liftTimer > 0)
        {
            altitude += delta / 6;
            altitude = Math.min(200, altitude);
            liftTimer -= delta * 2;
        }
        else if (altitude > 0)
        {
            altitude -= delta / 6;
            altitude = Math.max(0, altitude);
        }
        else if (liftTimer < 1 && altitude < 1 && speed > 375)
        {
            // A ball that has landed while still faster than 375 bounces again; for example, speed
            // 400 gives liftTimer 600.
            liftTimer = 3 * speed / 2;
        }

        clampToField();
    }

    public final void clampToField()
    {
        // Checks only the 2000-unit span centred on the field width, the goal mouth. A held,
        // motionless ball there is skipped by the empty branch. Otherwise the ball is parked
        // beyond the line and resetDelay is set to 8.
        if (posY > height - 1 && posX > ((width - 2000) >> 1) && posX < ((width + 2000) >> 1))
        {
            if (speed == 0 && !free && holder < 4)
            {
            }
            else
            {
                MatchState.handleOutOfBounds(false);
                posY = height + 200;
                speed = 0;
                altitude = 0;
                liftTimer = 0;
                StreetSoccerII.resetDelay = 8;
            }
        }
        else if (posY < 1 && posX > (width - 2000) >> 1 && posX < (width + 2000) >> 1)
        {
            if (speed == 0 && !free && holder > 3)
            {
            }
            else
            {
                MatchState.handleOutOfBounds(true);
                posY = -200;
                // Keeps the parked ball at least 100 units inside each end of the span.
                if (posX < ((width - 2000) >> 1) + 100)
                {
                    posX = ((width - 2000) >> 1) + 100;
                }
                else if (posX > ((width + 2000) >> 1) - 100)
                {
                    posX = ((width + 2000) >> 1) - 100;
                }
                speed = 0;
                altitude = 0;
                liftTimer = 0;
                StreetSoccerII.resetDelay = 8;
            }
        }
        else
        {
            if (posX > width)
            {
                posX = width;
                if (speed > 0)
                {
                    // Side walls mirror the heading about the vertical axis within a 3600 turn,
                    // for example 300 becomes 1500. A bounce also halves the speed.
                    angle = 1800 - angle;
                    if (angle < 0)
                    {
                        angle += 3600;
                    }
                    speed /= 2;
                }
            }
            else if (posX < 0)
            {
                posX = 0;
                if (speed > 0)
                {
                    angle = 1800 - angle;
                    if (angle < 0)
                    {
                        angle += 3600;
                    }
                    speed /= 2;
                }
            }
            // A stopped ball outside the central band of 1333 units on each side is lifted to 100
            // units above the bottom edge.
            if (posY > height - 100 && speed == 0 && (posX < width / 2 - 1333 || posX > width / 2 + 1333))
            {
                posY = height - 100;
            }
            if (posY > height)
            {
                posY = height;
                if (speed > 0)
                {
                    // Top and bottom walls negate the heading modulo 3600, for example 300 becomes
                    // 3300.
                    angle = 3600 - angle;
                    speed /= 2;
                    return;
                }
            }
            else if (posY < 0)
            {
                posY = 0;
                if (speed > 0)
                {
                    angle = 3600 - angle;
                    speed /= 2;
                }
            }
        }
    }

    public final void updateParticles(int delta)
    {
        for (int i = 0; i < 10; i++)
        {
            // Each particle whose life has run out respawns at the ball's current screen position.
            // It gets a fresh random life from nextRandom() % 300.
            particleLife[i] -= delta;
            if (particleLife[i] <= 0)
            {
                particleLife[i] = StreetSoccerII.nextRandom() % 300;
                // Screen coordinates are shifted into 16.16 fixed point.
                particleX[i] = screenX() << 16;
                particleY[i] = screenY() << 16;
            }
        }
    }
}
