package com.dalnonor.hywboats;

import com.talhanation.smallships.mixin.controlling.BoatAccessor;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Sailable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Navegação por waypoint própria (determinística) com rotação suave, e
 * embarque de soldados em navios. Todo o estado é estático (servidor) e
 * avançado no fim de cada tick do servidor.
 *
 * Navio pilotado (com driver) nunca recebe ordem: seria conflito de leme.
 */
public final class ShipNavigationManager {

    /** Distância (blocos, em XZ) para considerar o alvo final atingido. */
    private static final double ARRIVAL_DISTANCE = 3.5;

    /** Distância (blocos, em XZ) para avançar waypoints intermediários. */
    private static final double WAYPOINT_DISTANCE = 6.0;

    /** Ganho proporcional do erro de yaw → alvo de {@code rotSpeed}. */
    private static final float ROTATION_GAIN = 0.3f;

    /** Ticks sem aproximação (≈10s) antes de desistir do waypoint atual. */
    private static final int STUCK_TICKS = 200;

    /**
     * Timeout do embarque: soldado que não conseguiu embarcar nesse tanto de
     * ticks (60s) desiste.
     */
    private static final int EMBARK_TIMEOUT = 1200;

    /** Velocidade mínima (em módulo) para os remos animarem. */
    private static final float PADDLE_SPEED_THRESHOLD = 0.01f;

    /** Navios por linha na formação de frota ao ordenar um ponto. */
    private static final int FLEET_MAX_PER_ROW = 3;

    /** Espaçamento mínimo (blocos) entre posições de frota. */
    private static final double FLEET_MIN_SPACING = 8.0;

    /** Raio de busca (blocos) por água navegável perto de cada slot da formação. */
    private static final int FLEET_SLOT_SEARCH = 8;

    /** Distância horizontal máxima para o soldado entrar no navio. */
    private static final double EMBARK_DISTANCE = 2.5;

    /** UUID do navio → estado da rota atual. */
    private static final Map<UUID, ShipOrder> ORDERS = new HashMap<>();

    /** UUID do soldado → tarefa de embarque pendente no navio indicado. */
    private static final Map<UUID, EmbarkTask> EMBARK_TASKS = new HashMap<>();

    /**
     * Waypoints are consumed from the front, and the last one in the deque is the final
     * destination.
     */
    private static final class ShipOrder {
        final Deque<BlockPos> waypoints = new ArrayDeque<>();
        /**
         * Starting at MAX_VALUE makes the first measured distance count as progress.
         */
        double lastDistance = Double.MAX_VALUE;
        int stuckTicks = 0;

        ShipOrder(BlockPos target) {
            waypoints.add(target);
        }

        BlockPos current() {
            return waypoints.peekFirst();
        }

        /** Avança para o próximo waypoint; false quando a rota acabou. */
        boolean advance() {
            // Resetting here gives every new waypoint a fresh STUCK_TICKS budget.
            waypoints.pollFirst();
            lastDistance = Double.MAX_VALUE;
            stuckTicks = 0;
            return !waypoints.isEmpty();
        }
    }

    /**
     * ticks grows only on ticks where the soldier was found in a level, so the timeout counts
     * those ticks.
     */
    private static final class EmbarkTask {
        final UUID shipId;
        int ticks = 0;

        EmbarkTask(UUID shipId) {
            this.shipId = shipId;
        }
    }

    private ShipNavigationManager() {
    }

    // ------------------------------------------------------------------
    // Comandos
    // ------------------------------------------------------------------

    /**
     * Ordena uma FROTA: um navio vai direto ao ponto; com vários, monta uma
     * formação em fileiras atrás do ponto, projeta cada slot na água mais
     * próxima e atribui os slots pela maior proximidade (guloso).
     */
    public static void orderFleetMoveTo(List<Ship> ships, BlockPos target, boolean queueMode) {
        if (ships == null || ships.isEmpty() || target == null) {
            return;
        }
        if (ships.size() == 1) {
            orderMoveTo(ships.get(0), target, queueMode); // de formação não há o que preservar
            return;
        }

        // Works on a copy, so later indexing is unaffected if the caller changes its list.
        List<Ship> fleet = new ArrayList<>(ships);

        // A origem da formação é o centroide da frota; a frente aponta do
        // centroide para o alvo.
        double cx = 0.0D;
        double cz = 0.0D;
        double hullWidth = 0.0D;
        for (Ship ship : fleet) {
            cx += ship.m_20185_();
            cz += ship.m_20189_();
            hullWidth = Math.max(hullWidth, ShipHelper.getHullSize(ship));
        }
        cx /= fleet.size();
        cz /= fleet.size();

        // The +0.5 aims at the block centre, matching how tickOrders measures arrival.
        double hx = target.m_123341_() + 0.5D - cx;
        double hz = target.m_123343_() + 0.5D - cz;
        double hLen = Math.sqrt(hx * hx + hz * hz);
        // Below 1e-4 the heading vector cannot be normalised.
        if (hLen < 1.0E-4D) {
            // Alvo sobre o centroide: a frente é o rumo do primeiro navio.
            float yaw = fleet.get(0).m_146908_() * 0.017453292F;
            // With yaw 0 this heading is (0, 1), the same convention steer uses when it subtracts
            // 90.
            hx = -Math.sin(yaw);
            hz = Math.cos(yaw);
        } else {
            hx /= hLen;
            hz /= hLen;
        }
        double px = -hz;                 // perpendicular à frente (costado)
        double pz = hx;
        // Spacing is 1.8 hull widths but never below 8 blocks; a hull of 6 gives 10.8.
        double spacing = Math.max(hullWidth * 1.8D, FLEET_MIN_SPACING);
        int perRow = Math.min(fleet.size(), FLEET_MAX_PER_ROW);

        List<BlockPos> slots = new ArrayList<>();
        for (int i = 0; i < fleet.size(); i++) {
            // With five ships perRow is 3. Row 0 sits at lateral offsets -s, 0, +s, and row 1
            // holds two ships at -0.5s and +0.5s, placed 1.2s behind the target.
            int row = i / perRow;
            int col = i % perRow;
            // A partial last row is centred on its own count rather than on the full row width.
            int inRow = Math.min(perRow, fleet.size() - row * perRow);
            double lateral = (col - (inRow - 1) / 2.0D) * spacing;
            double back = row * spacing * 1.2D;       // fileiras atrás do ponto
            double sx = target.m_123341_() + 0.5D + px * lateral - hx * back;
            double sz = target.m_123343_() + 0.5D + pz * lateral - hz * back;
            // Slots keep the target height; findNavigableSpot may shift that by up to two blocks.
            slots.add(new BlockPos((int) Math.floor(sx),
                    target.m_123342_(),
                    (int) Math.floor(sz)));
        }

        // Atribuição gulosa: cada slot, em ordem, fica com o navio livre mais
        // próximo dele.
        boolean[] taken = new boolean[fleet.size()];
        // Slots are visited front row first, so the ships nearest the front slots claim them. This
        // greedy choice does not minimise total travel.
        for (BlockPos slot : slots) {
            int chosen = -1;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < fleet.size(); i++) {
                if (taken[i]) {
                    continue;
                }
                Ship candidate = fleet.get(i);
                double ddx = slot.m_123341_() + 0.5D - candidate.m_20185_();
                double ddz = slot.m_123343_() + 0.5D - candidate.m_20189_();
                // Squared distance is enough because values are only compared.
                double dist = ddx * ddx + ddz * ddz;
                if (dist < bestDist) {
                    bestDist = dist;
                    chosen = i;
                }
            }
            if (chosen < 0) {
                continue;
            }
            taken[chosen] = true;
            Ship ship = fleet.get(chosen);
            BlockPos water = ShipHelper.findNavigableSpot(ship.m_9236_(), slot, FLEET_SLOT_SEARCH);
            // When no water is found within FLEET_SLOT_SEARCH, the ship is sent to the fleet
            // target itself, so several ships can share that point.
            orderMoveTo(ship, water != null ? water : target, queueMode);
        }
    }

    /** Ordena o navio a navegar até o bloco indicado, substituindo a rota. */
    public static void orderMoveTo(Ship ship, BlockPos target) {
        orderMoveTo(ship, target, false);
    }

    /**
     * Ordena o navio a navegar até o bloco indicado. Com {@code append} e uma
     * rota em andamento, enfileira o destino em vez de substituir a rota.
     * Navio com driver é ignorado (seria conflito de leme).
     */
    public static void orderMoveTo(Ship ship, BlockPos target, boolean append) {
        if (ship == null || target == null) {
            return;
        }
        if (ship.isSinking()
                || ship.isSunken()
                || ship.isInDockyardWork()
                || ship.isLocked()
                || ship.isShipLeashed()) {
            return;
        }
        if (ship.getDriverAnySide() != null) {
            return; // leme ocupado
        }

        // The helmsman is seated before the order is stored, but the order is stored even if
        // seating fails. tickOrders then retries the seating every tick.
        ShipHelper.ensureNpcHelmsman(ship);

        UUID id = ship.m_20148_();
        ShipOrder existing = ORDERS.get(id);
        // Appending needs a live, non-empty route. Otherwise the new order replaces the old one
        // and resets stuck tracking.
        if (append && existing != null && !existing.waypoints.isEmpty()) {
            existing.waypoints.addLast(target);
            syncRoute(ship, existing);
            HywBoats.LOGGER.debug("[hywboats] navio {} enfileirou waypoint {} (total {})",
                    id, target, existing.waypoints.size());
            return;
        }
        ShipOrder order = new ShipOrder(target);
        ORDERS.put(id, order);
        syncRoute(ship, order);
        HywBoats.LOGGER.debug("[hywboats] navio {} recebeu destino {}", id, target);
    }

    /** "Halt": cancela a rota e zera o movimento do navio. */
    public static void stopShip(Ship ship) {
        if (ship == null) {
            return;
        }
        // The order is removed first, so no later tick steers the ship again whichever branch
        // follows.
        ORDERS.remove(ship.m_20148_());

        if (ship.getDriverAnySide() != null) {
            // Com driver: só limpa o estado RTS, sem mexer no leme.
            ((ShipRtsState) ship).hywboats$setRtsState(new CompoundTag());
            return;
        }

        // Every movement input and speed is cleared, so the ship does not keep turning or moving
        // from the last steer call.
        ship.setSpeed(0.0f);
        ship.setRotSpeed(0.0f);
        ((BoatAccessor) ship).setDeltaRotation(0.0f);
        ship.setForward(false);
        ship.setBackward(false);
        ship.setLeft(false);
        ship.setRight(false);
        // Only the first and last components of the motion vector are zeroed; the middle one is
        // copied from the current motion.
        ship.m_20334_(0.0D, ship.m_20184_().f_82480_, 0.0D);
        ship.m_38339_(false, false);
        if (ship instanceof Sailable sailable) {
            sailable.setSailState((byte) 0);
        }

        // Navio operável e tripulado fica parado em Idle, guardando o rumo
        // atual; caso contrário o estado RTS é limpo.
        CompoundTag state = new CompoundTag();
        // These are the same operability checks as orderMoveTo, plus a crew check. A ship that
        // fails them is left with an empty state.
        if (!ship.isSinking()
                && !ship.isSunken()
                && !ship.isInDockyardWork()
                && !ship.isLocked()
                && !ship.isShipLeashed()
                && !ShipHelper.getCrew(ship).isEmpty()) {
            state.m_128379_("Managed", true);
            state.m_128379_("Idle", true);
            state.m_128350_("Heading", Mth.m_14177_(ship.m_146908_()));
        }
        ((ShipRtsState) ship).hywboats$setRtsState(state);
    }

    private static void syncRoute(Ship ship, ShipOrder order) {
        // The state is rebuilt from the deque each time, so Idle and Heading from an earlier stop
        // are dropped.
        CompoundTag state = new CompoundTag();
        state.m_128379_("Managed", true);
        ListTag route = new ListTag();
        for (BlockPos pos : order.waypoints) {
            CompoundTag point = new CompoundTag();
            point.m_128405_("X", pos.m_123341_());
            point.m_128405_("Y", pos.m_123342_());
            point.m_128405_("Z", pos.m_123343_());
            route.add(point);
        }
        state.m_128365_("Route", route);
        ((ShipRtsState) ship).hywboats$setRtsState(state);
    }

    // ------------------------------------------------------------------
    // Remos
    // ------------------------------------------------------------------

    /**
     * Os remos animam quando o navio, sem driver e operável, tem tripulação,
     * está na água e se move acima do limiar de velocidade.
     */
    public static boolean shouldAnimatePaddles(Ship ship) {
        if (ship == null || ship.m_213877_()) {
            return false;
        }
        if (ship.getDriverAnySide() != null
                || ship.isSinking()
                || ship.isSunken()
                || ship.isLocked()
                || ship.isShipLeashed()
                || ship.isInDockyardWork()) {
            return false;
        }
        if (ShipHelper.getCrew(ship).isEmpty()) {
            return false;
        }
        // Speed is taken as an absolute value, so reverse movement also animates.
        return ship.m_20069_()
                && Math.abs(ship.getSpeed()) > PADDLE_SPEED_THRESHOLD;
    }

    public static boolean hasOrder(Ship ship) {
        return ship != null && ORDERS.containsKey(ship.m_20148_());
    }

    // ------------------------------------------------------------------
    // Embarque soldado ↔ navio
    // ------------------------------------------------------------------

    /**
     * Registra uma tarefa de embarque do soldado no {@code ship}. O
     * {@code onServerTick} completa o embarque por proximidade e o timeout
     * libera quem não conseguir. Soldado já montado é ignorado.
     */
    public static void requestEmbark(BaseCombatEntity soldier, Ship ship) {
        if (soldier == null || ship == null) {
            return;
        }
        if (soldier.m_20159_()) {
            return;
        }
        // A second request for the same soldier replaces the first and restarts its timeout.
        EMBARK_TASKS.put(soldier.m_20148_(), new EmbarkTask(ship.m_20148_()));
    }

    // ------------------------------------------------------------------
    // Loop
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires both START and END; without this check each order would advance twice per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            tickEmbarkTasks(level);
            tickOrders(level);
        }
    }

    private static void tickEmbarkTasks(ServerLevel level) {
        if (EMBARK_TASKS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, EmbarkTask>> it = EMBARK_TASKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, EmbarkTask> entry = it.next();
            // A soldier not found in this level is skipped untouched, and its task survives until
            // a level holding it is ticked.
            Entity entity = level.m_8791_(entry.getKey());
            if (!(entity instanceof BaseCombatEntity soldier)) {
                continue;
            }
            EmbarkTask task = entry.getValue();
            // The timeout is checked before anything else, so even a soldier about to board is
            // dropped after EMBARK_TIMEOUT.
            if (++task.ticks > EMBARK_TIMEOUT) {
                it.remove();
                continue;
            }
            if (soldier.m_213877_()) {
                it.remove();
                continue;
            }
            if (soldier.m_20159_()) {
                // já montado em algo → encerra
                soldier.setFollowVehicleTarget(null);
                it.remove();
                continue;
            }
            // The ship must be found in the soldier's level; otherwise the task ends.
            if (!(level.m_8791_(task.shipId) instanceof Ship ship) || ship.m_213877_()) {
                it.remove();
                continue;
            }
            double distance = ShipHelper.distanceToHull(soldier, ship);
            // Short-circuit && makes the boarding call run only after both range checks pass. If
            // it returns false, the task stays and retries next tick.
            if (distance <= EMBARK_DISTANCE
                    && Math.abs(soldier.m_20186_() - ship.m_20186_()) <= 4.0D
                    && soldier.m_20329_(ship)) {
                ShipHelper.ensureNpcHelmsman(ship);
                // Embarcou: para de seguir o navio e larga patrulha e ordem de
                // movimento pendentes.
                soldier.setFollowVehicleTarget(null);
                soldier.clearPatrolPoints();
                soldier.clearMoveCommandState();
                it.remove();
            }
        }
    }

    private static void tickOrders(ServerLevel level) {
        if (ORDERS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, ShipOrder>> it = ORDERS.entrySet().iterator();
        // stopShip removes entries from ORDERS, and doing so while this iterator is open would
        // throw ConcurrentModificationException.
        List<Ship> toStop = new ArrayList<>(); // stopShip não pode rodar no iterator
        while (it.hasNext()) {
            Map.Entry<UUID, ShipOrder> entry = it.next();
            Entity entity = level.m_8791_(entry.getKey());
            // Orders for ships absent from this level are kept, not dropped.
            if (entity == null) {
                continue; // não está neste mundo
            }
            if (!(entity instanceof Ship ship) || ship.m_213877_()) {
                it.remove();
                continue;
            }
            if (ship.getDriverAnySide() != null
                    || ship.isSinking()
                    || ship.isSunken()
                    || ship.isInDockyardWork()
                    || ship.isLocked()
                    || ship.isShipLeashed()
                    || ShipHelper.getCrew(ship).isEmpty()) {
                // Com driver, navio inoperável ou sem tripulação → larga a rota.
                it.remove();
                // Without a driver the ship is halted. With one, only the state is cleared so the
                // driver keeps control.
                if (ship.getDriverAnySide() == null) {
                    toStop.add(ship);
                    continue;
                }
                ((ShipRtsState) ship).hywboats$setRtsState(new CompoundTag());
                continue;
            }
            // This is called every tick, so a ship whose pilot becomes able to drive later still
            // gets it seated.
            ShipHelper.ensureNpcHelmsman(ship);

            ShipOrder order = entry.getValue();
            BlockPos target = order.current();
            // Only an empty deque reaches here.
            if (target == null) {
                // Rota concluída → para o navio.
                it.remove();
                toStop.add(ship);
                continue;
            }

            Vec3 pos = ship.m_20182_();
            double dx = target.m_123341_() + 0.5D - pos.f_82479_;
            double dz = target.m_123343_() + 0.5D - pos.f_82481_;
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Waypoint intermediário é "fácil de passar perto"; o destino real
            // (último da fila) tem que ser acertado mais precisamente.
            boolean lastLeg = order.waypoints.size() <= 1;
            // While more waypoints are queued the 6-block radius applies; only the final one needs
            // 3.5.
            double arrival = lastLeg ? ARRIVAL_DISTANCE : WAYPOINT_DISTANCE;
            if (distance <= arrival) {
                if (order.advance()) {
                    syncRoute(ship, order);
                } else {
                    it.remove();
                    toStop.add(ship);
                }
                continue;
            }

            // Progresso/stuck: se não está ganhando terreno, desiste do
            // waypoint atual.
            if (distance < order.lastDistance - 0.05D) {
                // Progress counts only when the best distance improves by more than 0.05 blocks.
                // After 200 ticks without that, the waypoint is skipped, and if it was the last
                // one the ship stops.
                order.lastDistance = distance;
                order.stuckTicks = 0;
            } else if (++order.stuckTicks > STUCK_TICKS) {
                if (order.advance()) {
                    syncRoute(ship, order);
                } else {
                    it.remove();
                    toStop.add(ship);
                }
                continue;
            }

            // Intermediate legs pass MAX_VALUE, so the sail is never reduced for distance before
            // the final leg.
            steer(ship, dx, dz, lastLeg ? distance : Double.MAX_VALUE);
        }
        for (Ship ship : toStop) {
            stopShip(ship);
        }
    }

    // ------------------------------------------------------------------
    // Pilotagem
    // ------------------------------------------------------------------

    /**
     * Rotação proporcional até o alvo; navio a vela ajusta a vela, barco sem
     * vela acelera até a velocidade alvo.
     */
    private static void steer(Ship ship, double dx, double dz, double finalDistance) {
        ship.setForward(false);
        ship.setBackward(false);
        ship.setLeft(false);
        ship.setRight(false);

        // A target straight along +Z (dx 0, dz positive) gives 90 degrees, so desiredYaw is 0.
        double angle = Mth.m_14136_(dz, dx);
        float desiredYaw = (float) (angle * 57.2957763671875) - 90.0F;
        // The difference is wrapped so the ship turns the short way; 350 becomes -10.
        float yawDiff = Mth.m_14177_(desiredYaw - ship.m_146908_());

        float maxRotSpeed = Ship.toMaxRotSpeed(ship.getAttributes().maxRotationSpeed);
        // This is a proportional turn: a 20-degree error asks for 6 before clamping to the ship's
        // limit.
        float rotSpeed = Mth.m_14036_(
                yawDiff * ROTATION_GAIN, -maxRotSpeed, maxRotSpeed);
        if (Math.abs(yawDiff) < 2.0F) {
            rotSpeed = 0.0F; // dead-zone: não oscila em torno do alvo
        }
        ship.setRotSpeed(rotSpeed);

        if (ship instanceof Sailable sailable) {
            // Curva fechada → vela mínima; perto do destino final → vela
            // parcial; senão vela cheia.
            byte sailState;
            if (Math.abs(yawDiff) > 80.0F) {
                sailState = 1;
            } else if (finalDistance < 12.0D) {
                sailState = 2;
            } else {
                sailState = 4;
            }
            // The sail state is written only when it changes, not every tick.
            if (sailable.getSailState() != sailState) {
                sailable.setSailState(sailState);
            }
        } else {
            // Sem vela: acelera até a velocidade máxima, reduzida em curvas
            // fechadas.
            float target = ship.maxSpeed
                    * (Math.abs(yawDiff) > 80.0F ? 0.35F : 1.0F);
            // Speed only ever rises here. When a sharp turn lowers the target, the current speed
            // is kept, not reduced.
            if (ship.getSpeed() < target) {
                ship.setSpeed(Math.min(ship.getSpeed() + ship.getAttributes().acceleration, target));
            }
        }
    }
}
