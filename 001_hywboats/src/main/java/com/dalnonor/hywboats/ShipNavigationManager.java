package com.dalnonor.hywboats;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Gerenciador RTS de navios do HYW Small Ships.
 *
 * Duas responsabilidades:
 *
 * 1) NAVIGATION — steering custom para navios com ordem de movimento.
 *    Calculamos o yaw até o destino e aplicamos setRotSpeed diretamente,
 *    controlando também a velocidade (barcos) ou o estado das velas
 *    (veleiros).
 *
 * 2) EMBARKATION — quando o soldado com embarque pendente chega perto
 *    o bastante do casco, é montado diretamente no navio.
 */
public final class ShipNavigationManager {

    /** Distância (em blocos, plano XZ) para considerar o último destino alcançado. */
    private static final double ARRIVAL_DISTANCE = 3.5D;
    /** Distância maior usada nos waypoints intermediários da fila. */
    private static final double WAYPOINT_DISTANCE = 6.0D;
    /** Ganho do controlador de yaw (rotSpeed = erroAngular * ganho). */
    private static final float ROTATION_GAIN = 0.3F;
    /** Ticks sem progresso após os quais o waypoint atual é abandonado. */
    private static final int STUCK_TICKS = 200;
    /** Timeout para um embarque pendente (soldado longe demais do navio). */
    private static final int EMBARK_TIMEOUT = 1200;
    /** Velocidade abaixo da qual os remos param. */
    private static final float PADDLE_SPEED_THRESHOLD = 0.01F;

    /** Máximo de navios por linha na formação de varredura da frota. */
    private static final int FLEET_MAX_PER_ROW = 3;
    /** Espaçamento mínimo (blocos) entre navios na varredura. */
    private static final double FLEET_MIN_SPACING = 8.0D;
    /** Raio de procura por água livre perto de cada posição de varredura. */
    private static final int FLEET_SLOT_SEARCH = 8;
    /** Distância base (em blocos) soldado→navio para embarcar. */
    private static final double EMBARK_DISTANCE = 2.5D;

    /**
     * Keyed by ship UUID and shared by every level. An entry stays while its ship cannot be found
     * in the level being ticked.
     */
    private static final Map<UUID, ShipOrder> ORDERS = new HashMap<>();
    /**
     * Keyed by soldier UUID, so a new request replaces the soldier's earlier one.
     */
    private static final Map<UUID, EmbarkTask> EMBARK_TASKS = new HashMap<>();

    private ShipNavigationManager() {}

    /** Ordem de movimento ativa para um navio. */
    private static final class ShipOrder {
        /** Pontos ainda a percorrer (o primeiro é o atual). */
        final Deque<BlockPos> waypoints = new ArrayDeque<>();
        /**
         * Starts at MAX_VALUE, so the first distance measured always counts as progress.
         */
        double lastDistance = Double.MAX_VALUE;
        int stuckTicks = 0;

        ShipOrder(BlockPos target) {
            waypoints.add(target);
        }

        BlockPos current() {
            return waypoints.peekFirst();
        }

        /** @return {@code true} se ainda há um próximo ponto a percorrer. */
        boolean advance() {
            // Progress tracking restarts from zero for the next waypoint.
            waypoints.pollFirst();
            this.lastDistance = Double.MAX_VALUE;
            this.stuckTicks = 0;
            return !waypoints.isEmpty();
        }
    }

    /** Tarefa de embarque aguardando o soldado chegar ao casco. */
    private static final class EmbarkTask {
        final UUID shipId;
        int ticks = 0;

        EmbarkTask(UUID shipId) {
            this.shipId = shipId;
        }
    }

    // ── API de comando ─────────────────────────────────────────────────────

    /**
     * Ordena todo um grupo de navios: os navios são distribuídos em linhas
     * perpendiculares ao eixo de navegação (frota atrás do destino),
     * mantendo espaçamento lateral e de proa-a-popa. Cada navio recebe a
     * sua posição de varredura em água navegável procurada por perto.
     */
    public static void orderFleetMoveTo(List<Ship> ships, BlockPos target, boolean queueMode) {
        if (ships == null || ships.isEmpty() || target == null) return;
        // A single ship skips the formation and goes straight to the target.
        if (ships.size() == 1) {
            orderMoveTo(ships.get(0), target, queueMode);
            return;
        }

        List<Ship> fleet = new ArrayList<>(ships);
        // Eixo de navegação: do centroide da frota até o destino...
        double cx = 0;
        double cz = 0;
        double hullWidth = 0;
        for (Ship ship : fleet) {
            cx += ship.m_20185_();
            cz += ship.m_20189_();
            // The largest of the two size values across all ships sets the spacing for the whole
            // fleet.
            hullWidth = Math.max(hullWidth, Math.max(ship.m_20205_(), ship.m_20206_()));
        }
        cx /= fleet.size();
        cz /= fleet.size();
        double hx = (target.m_123341_() + 0.5D) - cx;
        double hz = (target.m_123343_() + 0.5D) - cz;
        double hLen = Math.sqrt(hx * hx + hz * hz);
        // When the centroid sits on the target, the first ship's facing is used instead. Yaw 0
        // gives (0, 1), i.e. +Z.
        if (hLen < 1.0E-4D) {
            float yaw = fleet.get(0).m_146908_() * ((float) Math.PI / 180F);
            hx = -Math.sin(yaw);
            hz = Math.cos(yaw);
        } else {
            hx /= hLen;
            hz /= hLen;
        }
        // ... e a perpendicular (laterais da linha de varredura).
        double px = -hz;
        double pz = hx;
        // Example: size 5 gives 9.0. Size 3 gives 5.4, which is raised to the 8-block minimum.
        double spacing = Math.max(hullWidth * 1.8D, FLEET_MIN_SPACING);
        int perRow = Math.min(fleet.size(), FLEET_MAX_PER_ROW);

        // Posições-alvo da varredura: linha 0 junto ao destino, linhas de
        // trás espaçadas por 1,2× o espaçamento proa-a-popa.
        List<BlockPos> slots = new ArrayList<>();
        for (int i = 0; i < fleet.size(); i++) {
            int row = i / perRow;
            int col = i % perRow;
            int inRow = Math.min(perRow, fleet.size() - row * perRow);
            // Centres each row. With 3 per row and spacing 8, the offsets are -8, 0, 8. A final
            // row of 2 gets -4 and +4. Row 1 sits 9.6 blocks behind row 0.
            double lateral = (col - (inRow - 1) / 2.0D) * spacing;
            double back = row * spacing * 1.2D;
            double sx = target.m_123341_() + 0.5D + px * lateral - hx * back;
            double sz = target.m_123343_() + 0.5D + pz * lateral - hz * back;
            // Slots keep the target's Y. The water search then looks ±2 around it.
            slots.add(new BlockPos((int) Math.floor(sx), target.m_123342_(), (int) Math.floor(sz)));
        }

        // Designa cada slot ao navio mais próximo ainda livre.
        boolean[] taken = new boolean[fleet.size()];
        // Greedy assignment in slot order. Front-row slots pick their nearest free ship first, so
        // the result is not a global optimum.
        for (BlockPos slot : slots) {
            int chosen = -1;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < fleet.size(); i++) {
                if (taken[i]) continue;
                Ship candidate = fleet.get(i);
                double ddx = (slot.m_123341_() + 0.5D) - candidate.m_20185_();
                double ddz = (slot.m_123343_() + 0.5D) - candidate.m_20189_();
                double dist = ddx * ddx + ddz * ddz;
                if (dist < bestDist) {
                    bestDist = dist;
                    chosen = i;
                }
            }
            if (chosen < 0) continue;
            taken[chosen] = true;

            Ship ship = fleet.get(chosen);
            BlockPos water = ShipHelper.findNavigableSpot(ship.m_9236_(), slot, FLEET_SLOT_SEARCH);
            // Sem água navegável perto do slot, o navio vai direto ao destino.
            orderMoveTo(ship, water != null ? water : target, queueMode);
        }
    }

    /** Ordena o navio a navegar até o ponto informado, substituindo a fila. */
    public static void orderMoveTo(Ship ship, BlockPos target) {
        orderMoveTo(ship, target, false);
    }

    /**
     * Ordena o navio a ir até o ponto. No modo enfileirado, o destino
     * vira um waypoint ao fim da fila em vez de substituí-la.
     */
    public static void orderMoveTo(Ship ship, BlockPos target, boolean queueMode) {
        if (ship == null || target == null) return;
        UUID id = ship.m_20148_();
        ShipOrder order = ORDERS.get(id);
        // Appends only to a non-empty existing order. Otherwise the order is replaced, which also
        // resets stuck tracking.
        if (queueMode && order != null && !order.waypoints.isEmpty()) {
            order.waypoints.addLast(target);
            HywBoats.LOGGER.debug("[hywboats] navio {} enfileirou waypoint {} (total {})", id, target, order.waypoints.size());
        } else {
            ORDERS.put(id, new ShipOrder(target));
            HywBoats.LOGGER.debug("[hywboats] navio {} recebeu destino {}", id, target);
        }
    }

    /** Cancela a ordem atual e para o navio. */
    public static void stopShip(Ship ship) {
        if (ship == null) return;
        ORDERS.remove(ship.m_20148_());
        ship.setSpeed(0.0F);
        ship.setRotSpeed(0.0F);
        if (ship instanceof Sailable sailable) {
            sailable.setSailState((byte) 0);
        }
    }

    /**
     * Os remos devem animar? Só sem motorista, com guarnição a bordo e
     * velocidade acima do limiar.
     */
    public static boolean shouldAnimatePaddles(Ship ship) {
        if (ship == null || ship.m_213877_()) return false;
        if (ship.getDriver() != null) return false;
        // Navio sem guarnição não aciona a animação.
        if (ShipHelper.getCrew(ship).isEmpty()) return false;
        return Math.abs(ship.getSpeed()) > PADDLE_SPEED_THRESHOLD;
    }

    public static boolean hasOrder(Ship ship) {
        return ship != null && ORDERS.containsKey(ship.m_20148_());
    }

    // ── Embarque ───────────────────────────────────────────────────────────

    /**
     * Agenda o embarque do soldado no navio: ao chegar perto do casco,
     * ele é montado no navio. Soldados já montados são ignorados.
     */
    public static void requestEmbark(BaseCombatEntity soldier, Ship ship) {
        if (soldier == null || ship == null) return;
        // A soldier already riding anything gets no task.
        if (soldier.m_20159_()) return;
        EMBARK_TASKS.put(soldier.m_20148_(), new EmbarkTask(ship.m_20148_()));
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at END. In each level, embark tasks run before orders.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            tickEmbarkTasks(level);
            tickOrders(level);
        }
    }

    private static void tickEmbarkTasks(ServerLevel level) {
        if (EMBARK_TASKS.isEmpty()) return;
        Iterator<Map.Entry<UUID, EmbarkTask>> it = EMBARK_TASKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, EmbarkTask> entry = it.next();
            Entity soldierEntity = level.m_8791_(entry.getKey());
            // Tasks whose soldier is not in this level are skipped without counting, so the
            // timeout only advances while the soldier is found.
            if (!(soldierEntity instanceof BaseCombatEntity soldier)) continue;

            EmbarkTask task = entry.getValue();
            task.ticks++;
            // 1200 ticks is about 60 seconds at 20 ticks per second.
            if (task.ticks > EMBARK_TIMEOUT) { it.remove(); continue; }
            if (soldier.m_213877_()) { it.remove(); continue; }
            if (soldier.m_20159_()) {
                // Já está montado — para de seguir e encerra a tarefa.
                soldier.setFollowVehicleTarget(null);
                it.remove();
                continue;
            }

            Entity shipEntity = level.m_8791_(task.shipId);
            if (!(shipEntity instanceof Ship ship) || ship.m_213877_()) {
                it.remove();
                continue;
            }

            double distance = Math.sqrt(soldier.m_20280_(ship));
            // Example: a size of 4 gives a reach of 2.5 + 2 = 4.5 blocks. The distance is measured
            // between entity positions.
            double reach = EMBARK_DISTANCE + ship.m_20205_() * 0.5D;
            // Mounting is attempted only within reach. If it fails, the task stays and retries
            // next tick.
            if (distance <= reach && soldier.m_20329_(ship)) {
                soldier.setFollowVehicleTarget(null);
                soldier.clearPatrolPoints();
                soldier.clearMoveCommandState();
                it.remove();
            }
        }
    }

    private static void tickOrders(ServerLevel level) {
        if (ORDERS.isEmpty()) return;
        Iterator<Map.Entry<UUID, ShipOrder>> it = ORDERS.entrySet().iterator();
        // Ships are stopped after the loop. stopShip also removes from ORDERS, and doing that
        // mid-iteration would bypass the iterator.
        List<Ship> toStop = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<UUID, ShipOrder> entry = it.next();
            Entity entity = level.m_8791_(entry.getKey());
            // The ship is absent from this level, so its order is kept for a later tick or another
            // level.
            if (entity == null) continue;
            if (!(entity instanceof Ship ship) || ship.m_213877_()) {
                it.remove();
                continue;
            }

            ShipOrder order = entry.getValue();
            BlockPos target = order.current();
            if (target == null) {
                // Fila vazia (não deveria acontecer) — encerra a ordem.
                it.remove();
                toStop.add(ship);
                continue;
            }
            Vec3 shipPos = ship.m_20182_();
            double dx = (target.m_123341_() + 0.5D) - shipPos.f_82479_;
            double dz = (target.m_123343_() + 0.5D) - shipPos.f_82481_;
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Último waypoint usa tolerância menor que os intermediários.
            boolean lastLeg = order.waypoints.size() <= 1;
            double arrival = lastLeg ? ARRIVAL_DISTANCE : WAYPOINT_DISTANCE;
            if (distance <= arrival) {
                if (order.advance()) {
                    // The new waypoint is steered from the next tick. This tick leaves speed and
                    // rotation as they were.
                    continue; // próximo waypoint da fila
                }
                it.remove();
                toStop.add(ship);
                continue;
            }

            // Detector de encalhe: sem progresso por tempo demais, pula
            // para o próximo waypoint (ou encerra a ordem).
            if (distance < order.lastDistance - 0.05D) {
                order.lastDistance = distance;
                order.stuckTicks = 0;
            } else if (++order.stuckTicks > STUCK_TICKS) {
                if (order.advance()) {
                    continue;
                }
                it.remove();
                toStop.add(ship);
                continue;
            }

            // Intermediate legs pass MAX_VALUE, so sailing ships never enter the arriving sail
            // state mid-route.
            steer(ship, dx, dz, lastLeg ? distance : Double.MAX_VALUE);
        }
        for (Ship ship : toStop) {
            stopShip(ship);
        }
    }

    /**
     * Aplica steering com um controlador PROPORCIONAL ao erro angular:
     * o navio reduz a rotação conforme a proa se alinha ao rumo,
     * evitando overshoot. Em curvas acentuadas a tração é reduzida.
     */
    private static void steer(Ship ship, double dx, double dz, double distance) {
        // The angle of (dx, dz) in degrees minus 90, so a target due +Z gives yaw 0.
        float desiredYaw = (float) (Mth.m_14136_(dz, dx) * (double) (180F / (float) Math.PI)) - 90F;
        float yawDiff = Mth.m_14177_(desiredYaw - ship.m_146908_());

        // Rotação proporcional ao erro angular, com teto baixo:
        // base 1.8°/tick somada a 10% do attribute normal.
        float maxRotSpeed = ship.getAttributes().maxRotationSpeed * 0.1F + 1.8F;
        // Example: a 20° error gives 6°/tick. If maxRotationSpeed is 5, this is clamped to
        // 2.3°/tick.
        float rotSpeed = Mth.m_14036_(yawDiff * ROTATION_GAIN, -maxRotSpeed, maxRotSpeed);
        ship.setRotSpeed(rotSpeed);

        if (ship instanceof Sailable sailable) {
            // Veleiros: estado de vela conforme curva e distância ao destino
            // (curva acentuada, chegando, em rota).
            byte sailState;
            // Heading errors above 80° count as a sharp turn, the same threshold as the boat
            // branch.
            if (Math.abs(yawDiff) > 80.0F) {
                sailState = 1;
            } else if (distance < 12.0D) {
                sailState = 2;
            } else {
                sailState = 4;
            }
            // The sail state is written only when it changes.
            if (sailable.getSailState() != sailState) {
                sailable.setSailState(sailState);
            }
        } else {
            // Barcos: acelera até a velocidade máxima, ou 35% dela em curva acentuada.
            float target = ship.maxSpeed * (Math.abs(yawDiff) > 80.0F ? 0.35F : 1.0F);
            // Speed is only ever raised here. A boat already above the sharp-turn target keeps its
            // speed.
            if (ship.getSpeed() < target) {
                ship.setSpeed(Math.min(ship.getSpeed() + ship.getAttributes().acceleration, target));
            }
        }
    }
}
